package unnamed;

import android.app.Activity;

/**
 * Gate for actions that need a signed-in user.
 */
public class LoginChecker {

    /** True when a user is signed in; otherwise false, and with toLogin the login screen opens. */
    public static boolean checkLogin(Activity activity, boolean toLogin) {
        if (UserSession.isLogin()) {
            return true;
        }
        if (toLogin) {
            Navigator.openLogin(activity, "");
        }
        return false;
    }
}
