package unnamed;

/**
 * Cleans message text for display.
 */
public class TextFilter {

    /**
     * Drops control characters other than line breaks and tabs, and invisible format characters
     * (zero-width spaces, direction marks). Null stays null.
     */
    public static String filter(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int type = Character.getType(c);
            if ((type == Character.CONTROL && c != '\n' && c != '\t') || type == Character.FORMAT) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
