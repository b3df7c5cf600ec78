/*
 * Holds the logged-in user's state in static fields shared by the whole process. The uid and the
 * profile JSON are written to AppConfig2.prefs() under "uid" and "profile" and read back lazily on
 * first access, so they survive a restart; the other public statics live only in memory. isLogin
 * needs both a positive stored uid and a non-empty ApiClient session. setUser is the one path that
 * parses a profile, and it also copies the profile's type and wealth level into userType and
 * wealthLevel.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user. uid and profile are stored, the rest comes from the server each run.
 */
public class UserSession {
    /**
     * -1 means the prefs have not been read yet; once read the value is 0 or the stored id, so the
     * prefs are read only once.
     */
    private static long uid = -1;
    private static UserInfo2 user;
    private static boolean isSuper;

    public static int gold; // 钻石余额
    public static int authStatus; // 实名认证状态
    public static int hallFlag;
    public static int roomType;
    public static boolean ifAgree;
    public static boolean showFriends;
    public static int wealthLevel; // 豪气等级
    public static int userType;
    public static boolean willToLive;
    public static boolean anchorAttested;

    public static long getUid() {
        if (uid < 0) {
            // A missing key yields 0, so an install that never logged in reports uid 0 and isLogin
            // is false.
            uid = AppConfig2.prefs().getLong("uid", 0);
        }
        return uid;
    }

    public static void setUid(long id) {
        uid = id;
        AppConfig2.prefs().edit().putLong("uid", id).apply();
    }

    public static boolean isLogin() {
        // A stored uid alone is not enough: an empty session (as after a log out or a failed
        // login) also counts as logged out.
        return getUid() > 0 && !TextUtils.isEmpty(ApiClient.getSession());
    }

    public static void setSuper(boolean value) {
        isSuper = value;
    }

    public static boolean isSuper() {
        return isSuper;
    }

    public static boolean isAnchor() {
        // userType is filled from the profile's type in setUser, so this is false until a profile
        // has been parsed.
        return userType == 1;
    }

    /** The current user, restored from the stored profile after a restart; null before a login. */
    public static UserInfo2 getUser() {
        // If the stored profile fails to parse, user stays null and the next call tries the parse
        // again.
        if (user == null) {
            String profile = AppConfig2.prefs().getString("profile", "");
            if (!TextUtils.isEmpty(profile)) {
                try {
                    setUser(new JSONObject(profile));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return user;
    }

    public static void setCurrentUser(UserInfo2 info) {
        user = info;
        // If toJson returns null, the in-memory user changes but the stored profile keeps its old
        // value. Unlike setUser, userType and wealthLevel are left as they were.
        JSONObject json = info.toJson(false);
        if (json != null) {
            AppConfig2.prefs().edit().putString("profile", json.toString()).apply();
        }
    }

    /** Keeps the "profile" object of a login reply as the current user. */
    public static void saveProfile(JSONObject loginResult) {
        JSONObject profile = loginResult.optJSONObject("profile");
        if (profile != null) {
            setUser(profile);
            // The reply's own profile object is stored as given, not a re-serialized UserInfo2.
            AppConfig2.prefs().edit().putString("profile", profile.toString()).apply();
        }
    }

    private static void setUser(JSONObject profile) {
        UserInfo2 info = new UserInfo2();
        info.parseFromJson(false, profile);
        user = info;
        userType = info.type;
        wealthLevel = info.wealthLevel;
    }
}
