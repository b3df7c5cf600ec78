package unnamed;

/**
 * Input rules of the account and live screens.
 */
public class TextUtil {

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 6 to 16 letters or digits. An invalid password is told to the user here, so callers only
     * return.
     */
    public static boolean isValidPassword(String password) {
        if (password != null && password.matches("[A-Za-z0-9]{6,16}")) {
            return true;
        }
        ToastUtil.show("密码须为6-16位字母或数字");
        return false;
    }

    /** True when the text has a character outside the basic plane (emoji) or a symbol/dingbat. */
    public static boolean containsEmoji(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                return true;
            }
        }
        return false;
    }
}
