package unnamed;

/**
 * Start parameters of the user's own live, read by ServerApi.enterLive.
 */
public class LiveStartState {
    public static boolean isStarting;
    public static long fromUid;
    public static String title;
    public static String cover;
    public static int tagId;
}
