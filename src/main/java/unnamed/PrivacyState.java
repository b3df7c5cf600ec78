package unnamed;

/**
 * Whether the user agreed to the privacy policy (stored).
 */
public class PrivacyState {
    public static boolean isAgreed() {
        return AppConfig2.prefs().getBoolean("privacy_agreed", false);
    }

    public static void setAgreed() {
        AppConfig2.prefs().edit().putBoolean("privacy_agreed", true).apply();
    }
}
