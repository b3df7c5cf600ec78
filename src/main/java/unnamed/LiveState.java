package unnamed;

/**
 * Live room layout state shared with the gift effects.
 */
public class LiveState {
    /** 0: effects in the side slots, otherwise flying. */
    public static int keyboardVisible;
    /** Extra dp the effect rows move down by. */
    public static int keyboardOffset;
}
