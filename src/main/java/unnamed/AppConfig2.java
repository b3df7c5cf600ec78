/*
 * Stores settings in the private SharedPreferences file "app_config" through typed getters and
 * setters, each value under its own key. Unset values read as "" for strings, false for flags and
 * 0 for numbers, so callers cannot tell an unset key from a stored default. Every write goes
 * through apply. The search history is kept as a JSON array string. All calls depend on
 * MyApplication.context being set first.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.qk.durian.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stored settings, one SharedPreferences key per value.
 */
public class AppConfig2 {
    /**
     * Looked up on every call. Android caches SharedPreferences by file name, so each lookup
     * returns the same instance.
     */
    static SharedPreferences prefs() {
        return MyApplication.context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    private static String getString(String key) {
        // Because of the "" default, an unset string and a stored empty string read the same.
        return prefs().getString(key, "");
    }

    private static void putString(String key, String value) {
        // apply updates the in-memory value at once, writes to disk later and reports no result.
        prefs().edit().putString(key, value).apply();
    }

    private static boolean getFlag(String key) {
        return prefs().getBoolean(key, false);
    }

    private static void putFlag(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    // 会话与服务器
    public static String getSession() { return getString("session"); }
    public static void setSession(String session) { putString("session", session); }
    public static String getDevApiUrl() { return getString("dev_api_url"); }
    public static void setDevApiUrl(String url) { putString("dev_api_url", url); }
    public static boolean isDevMode() { return getFlag("dev_mode"); }
    public static void setDevMode(boolean dev) { putFlag("dev_mode", dev); }
    public static String getIp() { return getString("ip"); }
    public static void setIp(String ip) { putString("ip", ip); }
    /**
     * A port of 0 means none has been stored.
     */
    public static int getPort() { return prefs().getInt("port", 0); }
    public static void setPort(int port) { prefs().edit().putInt("port", port).apply(); }
    /**
     * The default of 0 means no offset has been recorded.
     */
    public static long getTimeOffset() { return prefs().getLong("time_offset", 0); }
    public static void setTimeOffset(long offset) { prefs().edit().putLong("time_offset", offset).apply(); }

    // 账号
    public static int getLoginType() { return prefs().getInt("login_type", 0); }
    public static void setLoginType(int type) { prefs().edit().putInt("login_type", type).apply(); }
    public static String getAccount() { return getString("account"); }
    public static void setAccount(String account) { putString("account", account); }
    public static String getRefreshToken() { return getString("refresh_token"); }
    public static void setRefreshToken(String token) { putString("refresh_token", token); }
    public static String getPassword() { return getString("password"); }
    public static void setPassword(String password) { putString("password", password); }
    public static void setOpenId(String openId) { putString("open_id", openId); }
    public static void setThirdKey(String key) { putString("third_key", key); }
    public static void setPwdSet(boolean set) { putFlag("pwd_set", set); }
    public static void setPhoneState(String state) { putString("phone_state", state); }

    // 头像："true"/"false"，空表示未知
    public static String getHeadFlag() { return getString("head_flag"); }
    public static void setHeadFlag(String flag) { putString("head_flag", flag); }
    public static void setHeadUrl(String url) { putString("head_url", url); }

    // 开屏广告
    public static String getOpenAd() { return getString("open_ad"); }
    public static void setOpenAd(String json) { putString("open_ad", json); }

    // 设备
    public static String getDeviceId() { return getString("device_id"); }
    public static void setDeviceId(String id) { putString("device_id", id); }
    public static boolean isDeviceActiveReported() { return getFlag("device_active"); }
    /**
     * No method here writes false to this key, so once set it stays set until the app data is
     * cleared.
     */
    public static void markDeviceActiveReported() { putFlag("device_active", true); }

    // 搜索历史，最新的在前
    public static List<String> getSearchHistory() {
        // Each call builds a fresh list; changes to it are kept only after saveSearchHistory.
        List<String> list = new ArrayList<>();
        try {
            // A missing key parses as "[]" and gives an empty list. A stored value that is not a
            // JSON array throws here, before any element is added, so the method returns an empty
            // list.
            JSONArray array = new JSONArray(prefs().getString("search_history", "[]"));
            for (int i = 0; i < array.length(); i++) {
                // optString turns non-string elements into their string form.
                list.add(array.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void saveSearchHistory(List<String> history) {
        // A null list is stored as an empty array. List order is kept as given, so callers must
        // put the newest entry first.
        putString("search_history", history == null ? "[]" : new JSONArray(history).toString());
    }

    // 设置开关
    public static boolean isChangeCloseEnabled() { return getFlag("change_close"); }
    public static void setChangeCloseEnabled(boolean enabled) { putFlag("change_close", enabled); }
    public static boolean isFloatBoxEnabled() { return getFlag("float_box"); }
    public static void setFloatBoxEnabled(boolean enabled) { putFlag("float_box", enabled); }

    // 只提示一次的引导
    public static boolean isFirstLiveGuideShown() { return getFlag("guide_first_live"); }
    /**
     * Each guide and tip flag below has only a setter that writes true, so each prompt is marked
     * shown once and never reset here.
     */
    public static void setFirstLiveGuideShown() { putFlag("guide_first_live", true); }
    public static boolean isFloatGuideShown() { return getFlag("guide_float"); }
    public static void setFloatGuideShown() { putFlag("guide_float", true); }
    public static boolean isGuideShown() { return getFlag("guide_chat"); }
    public static void markGuideShown() { putFlag("guide_chat", true); }
    public static boolean isLotteryGuideShown() { return getFlag("guide_lottery"); }
    public static void markLotteryGuideShown() { putFlag("guide_lottery", true); }
    public static boolean isTipShown() { return getFlag("tip_switch_live"); }
    public static void markTipShown() { putFlag("tip_switch_live", true); }
    public static boolean isMicTipShown() { return getFlag("tip_mic"); }
    public static void setMicTipShown() { putFlag("tip_mic", true); }
    public static boolean isCoverTipShown() { return getFlag("tip_cover"); }
    public static void markCoverTipShown() { putFlag("tip_cover", true); }
    public static boolean hasShownBearTip() { return getFlag("tip_bear"); }
    public static void markBearTipShown() { putFlag("tip_bear", true); }
    public static boolean hasShownPlainTip() { return getFlag("tip_plain"); }
    public static void markPlainTipShown() { putFlag("tip_plain", true); }
}
