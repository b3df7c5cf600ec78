/*
 * Builds, signs and sends JSON requests to the app's API and reads the JSON replies. Base URLs and
 * a session token live in static fields. getApiUrl picks either a developer URL or the main host,
 * and a run of empty responses in post switches the main host to plain http. buildSignedBody adds
 * a timestamp and a hash signature to each request body before HttpHelper.postJson sends it.
 * Replies are judged by their rc code, and extractData decrypts any data field that arrives as a
 * string, while post also handles account rc codes and retries once after a successful automatic
 * login.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qk.durian.MyApplication;
import com.qk.jni.QKJni;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    private final static String TAG = "adg";

    /**
     * When true, every URL getter returns the developer API URL instead of the production hosts.
     */
    public static boolean devMode = false;
    /**
     * Cleared by post after more than ten consecutive empty responses while the network is up;
     * ApiClient never sets it back to true, so the switch lasts for the rest of the process.
     */
    public static boolean useMainHost = true;

    private static String httpsBaseUrl;
    private static String httpBaseUrl;
    private static String plugUrl;
    private static String liveUrl;
    private static String liveBackupUrl;
    private static String offlineLiveUrl;
    private static String offlineLiveBackupUrl;
    private static String httpKey;
    private static String httpIv;
    /**
     * Cached copy of the persisted session; empty means it still has to be loaded, see getSession.
     */
    private static String session = "";
    public static String hostName = "app.host.example/";

    private static String devTestUrl = "http://192.168.20.132:14001/";
    public static String devApiUrl = "http://dev-app.devhost.example:20001/";
    public static String devLiveUrl = "http://dev-app.devhost.example:20001/";
    public static long lastUpdateTime = 0;
    /**
     * Consecutive empty responses from post while online; any non-empty response resets it to 0.
     */
    public static int failureCount = 0;

    static {
        offlineLiveUrl = "http://www.host.example/offlinelive/";
        offlineLiveBackupUrl = "http://www.host.example/offlinelive/";
        httpsBaseUrl = "https://" + hostName;
        httpBaseUrl = "http://" + hostName;
        plugUrl = "http://plug.plugin.example/";
        liveUrl = "http://www.host.example/bflive/";
        liveBackupUrl = "http://www.host.example/bflive/";
        session = "";
    }

    public static String getApiUrl() {
        // A stored developer URL wins; the field default is used only when the stored value is
        // null or empty.
        if (devMode) {
            String url = AppConfig2.getDevApiUrl();
            return !TextUtils.isEmpty(url) ? url : devApiUrl;
        } else {
            // Once fallback is on, the field named for https is rewritten to an http URL on each
            // call, so every later request goes out over plain http.
            if (!useMainHost) {
                hostName = "app.host.example/";
                httpsBaseUrl = "http://" + hostName;
            }
            return httpsBaseUrl;
        }
    }

    public static void cacheSession(String url) {
        if (devMode) {
            AppConfig2.setDevApiUrl(url);
        }
    }

    public static String getLiveUrl() {
        return devMode ? getApiUrl() : liveUrl;
    }

    public static String getBaseUrl() {
        return devMode ? getApiUrl() : httpBaseUrl;
    }

    public static String getLiveBackupUrl() {
        return devMode ? getApiUrl() : liveUrl;
    }

    /**
     * Loads the persisted session whenever the cached value is empty, so a stored empty session is
     * re-read on every call.
     */
    public static String getSession() {
        if (TextUtils.isEmpty(session)) {
            session = AppConfig2.getSession();
        }
        return session;
    }

    /**
     * Updates the in-memory copy and the persisted one together so both stay in step.
     */
    public static void setSession(String cookie) {
        session = cookie;
        AppConfig2.setSession(cookie);
    }

    /**
     * Returns 0 for an empty body, unparsable JSON or a missing rc, which callers treat the same
     * as a network failure.
     */
    public static int parseRc(String responseText) {
        if (TextUtils.isEmpty(responseText)) {
            return 0;
        }
        try {
            JSONObject jsonObj = new JSONObject(responseText);
            return jsonObj.optInt("rc");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * rc 1 means success. rc stays 0 when the body is empty, is not JSON or lacks an integer rc,
     * because getInt throws before rc is assigned and the exception is swallowed; result.setData
     * runs only when rc was read. Example: {"rc":-1,"msg":"expired"} returns false and, with
     * showToast, shows "expired".
     */
    public static boolean checkRc(ApiResult result, String responseText, boolean showToast) {
        String errorText = "", msg = "";
        int rc = 0;
        boolean success = false;
        if (!TextUtils.isEmpty(responseText)) {
            try {
                JSONObject jsonObj = new JSONObject(responseText);
                rc = jsonObj.getInt("rc");
                msg = jsonObj.optString("msg");

                Logger.log(TAG, "checkRC rc:" + rc + " msg:" + msg);

                if (result != null) {
                    result.setData(rc, msg, extractData(jsonObj));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        switch (rc) {
            case 1:
                success = true;
                break;
            case 0:
                // rc 0 is reported as a network problem, with the message text chosen by whether a
                // network is currently available.
                errorText = KeyboardUtils.isNetworkAvailable(MyApplication.context, false) ? "网络不给力，请稍候重试" : "网络好像有点问题";
                break;
            default:
                errorText = msg;
        }
        if (!success && !TextUtils.isEmpty(errorText) && showToast) {
            // One specific server message is never shown as a toast, even when showToast is true.
            if (!"房间信息不存在".equals(errorText)) {
                ToastUtil.show(errorText);
            }
        }
        return success;
    }

    public static boolean checkRcText(String responseText, boolean isShowTip) {
        return checkRc(null, responseText, isShowTip);
    }

    /**
     * clazz must be an ApiResult subtype. The cast after Gson runs inside the try, so for any
     * other type it throws, the exception is swallowed, and the object Gson built is returned
     * without rc and msg. The method returns null when the body is empty or parsing fails before
     * Gson runs.
     */
    public static <T> T parseResult(Class<T> clazz, String responseText, boolean showToast) {
        int rc = 0;
        String msg = "", errorText = "";
        T result = null;
        if (!TextUtils.isEmpty(responseText)) {
            try {
                JSONObject jsonObj = new JSONObject(responseText);
                rc = jsonObj.getInt("rc");
                msg = jsonObj.optString("msg");

                Logger.log(TAG, "checkRC rc:" + rc + " msg:" + msg);

                JSONObject data = extractData(jsonObj);
                // Gson fills the object from the data part only, not from the outer rc and msg.
                result = new Gson().fromJson(data.toString(), clazz);
                ((ApiResult) result).setData(rc, msg, data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        switch (rc) {
            case 1: break;
            case 0:
                errorText = KeyboardUtils.isNetworkAvailable(MyApplication.context, false) ? "网络不给力，请稍候重试" : "网络好像有点问题";
                break;
            default:
                errorText = msg;
        }
        // Unlike checkRc, no message is filtered out here.
        if (!TextUtils.isEmpty(errorText) && showToast) {
            ToastUtil.show(errorText);
        }
        return result;
    }

    /**
     * A missing data key yields an empty object. A string value is decrypted and parsed as JSON,
     * and an object is returned as is. Any other value, such as an array or JSON null, fails the
     * cast with ClassCastException, which this catch does not handle, so it reaches the caller.
     */
    private static JSONObject extractData(JSONObject jsonObj) {
        if (jsonObj.has("data")) {
            try {
                Object dataObj = jsonObj.get("data");
                if (dataObj instanceof String) {
                    String encryptedData = (String)dataObj;
                    String data = decryptData(encryptedData);
                    return new JSONObject(data);
                }

                return (JSONObject) dataObj;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * Any exception while parsing or extracting, including one from a null or malformed body,
     * yields an empty object rather than null.
     */
    public static JSONObject parseData(String responseText) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(responseText);
            return extractData(jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * ct is written both inside version and at the top level.
     */
    protected static JSONObject buildVersionInfo() {
        JSONObject jsonObj = new JSONObject();
        JSONObject ver = new JSONObject();
        try {
            ver.put("pv", "0.0.4");
            ver.put("cv", DeviceInfo.versionName);
            ver.put("ct", 2);
            ver.put("bid", "com.qk.durian");
            ver.put("channel", AppConfig.getChannel());
            jsonObj.put("version", ver);

            jsonObj.put("did", DeviceInfo.getDeviceId());
            jsonObj.put("ct", 2);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObj;
    }

    protected static JSONObject buildDeviceInfo() throws JSONException {
        JSONObject dev = new JSONObject();
        dev.put("os", DeviceInfo.os);
        dev.put("operator", DeviceInfo.operator);
        dev.put("device", DeviceInfo.device);
        dev.put("screen", DensityUtil.screenWidth + " * " + DensityUtil.screenHeight);
        dev.put("net", KeyboardUtils.getNetworkType(MyApplication.context));
        return dev;
    }

    /**
     * The key comes from native code and is decoded once; the cached value is reused until it is
     * empty.
     */
    protected static String getHttpKey() {
        if (TextUtils.isEmpty(httpKey)) {
            httpKey = CryptoUtils.decode(new QKJni().getKeyOfHttp());
        }
        return httpKey;
    }

    /**
     * Unlike the key, the IV from native code is used without decoding.
     */
    protected static String getHttpIv() {
        if (TextUtils.isEmpty(httpIv)) {
            httpIv = new QKJni().getIvOfHttp();
        }
        return httpIv;
    }

    public static String decryptData(String cipherText) {
        return CryptoUtils.decrypt(cipherText, getHttpKey(), getHttpIv());
    }

    /**
     * Works on a copy made by a toString round trip, so the caller's object is not touched while
     * its keys are read.
     */
    private static String signParams(JSONObject jsonParams, String secretKey) {
        String clientKey = secretKey;
        try {
            jsonParams = new JSONObject(jsonParams.toString());
        } catch (JSONException ex1) {
            ex1.printStackTrace();
        }

        // Only plain values take part in the signature, sorted by key
        SortedMap<String, Object> map = new TreeMap<String, Object>();
        for (Iterator<String> it = jsonParams.keys(); it.hasNext(); ) {
            String key = it.next();
            Object val = jsonParams.opt(key);
            // Nested objects, arrays and absent values are left out of the signature; an explicit
            // JSON null is kept and written as null.
            if (val != null && !(val instanceof JSONObject) && !(val instanceof JSONArray)) {
                map.put(key, val);
            }
        }

        StringBuffer buffer = new StringBuffer();
        Set<Map.Entry<String, Object>> set = map.entrySet();

        Iterator<Map.Entry<String, Object>> iterator = set.iterator();
        // The secret key frames the string on both sides, and no separator is placed between
        // pairs. Example: with key K and params {b:true, a:"x", t:5}, the hashed string is
        // secret_key=Ka=xb=1t=5secret_key=K.
        buffer.append("secret_key=" + clientKey);
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object val = entry.getValue();
            // Booleans are signed as 1 or 0, not as true or false.
            if (val instanceof Boolean) {
                buffer.append(key + "=" + ((boolean)val ? 1 : 0));
            } else {
                buffer.append(key + "=" + val);
            }
        }
        String paramsStr = buffer.append("secret_key=" + clientKey).toString();

        return HashUtil.hash(paramsStr);
    }

    /**
     * Mutates jsonObj. A stale sign is removed first so it cannot feed into the new signature, and
     * t is added before signing so the timestamp is covered by it.
     */
    private static String buildSignedBody(String url, JSONObject jsonObj) {
        try {
            jsonObj.remove("sign");
            jsonObj.put("t", Navigator.nowMillis());
            jsonObj.put("sign", signParams(jsonObj, getHttpKey()));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Sends the signed body without a session, unlike post.
     */
    protected static String get(String docPath, JSONObject jsonObj) {
        String url = getApiUrl() + "doc/" + docPath + ".json";
        return HttpHelper.postJson(url, buildSignedBody(url, jsonObj), null, 0);
    }

    protected static String post(String docPath, JSONObject jsonObj) {
        String url = getApiUrl() + "doc/" + docPath + ".json";
        // HttpHelper.postJson sends the session in the Authorization header.
        String cookie = getSession();
        String result = HttpHelper.postJson(url, buildSignedBody(url, jsonObj), cookie, 0);
        // Too many empty responses in a row while online: fall back to plain http
        if (!TextUtils.isEmpty(result)) {
            failureCount = 0;
        }
        // Only empty responses while the network is available are counted; the eleventh such
        // failure in a row turns off useMainHost.
        if (KeyboardUtils.isNetworkAvailable(MyApplication.context, false) && TextUtils.isEmpty(result)) {
            failureCount++;
            if (failureCount > 10) {
                useMainHost = false;
            }
        }
        // The logout call returns its reply without any rc handling.
        if (docPath.equals("login/logout")) {
            return result;
        } else {
            // rc -3 and -2 raise account notices with codes 4 and 5. Any other code, including 0
            // for failures, returns the reply unchanged.
            switch (parseRc(result)) {
                case -3:
                    Navigator.notifyAccountIssue(4, "其他设备登录", "");
                    break;
                case -2:
                    Navigator.notifyAccountIssue(5, "您已被官方封号", "");
                    break;
                case -1:
                    Logger.log(TAG, "session 过期:" + session);
                    if (Navigator.hasLoginInfo()) {
                        boolean autoLogin = false;
                        Logger.log(TAG, "session 过期后自动登陆");
                        // Up to three automatic login attempts; the first success stops the loop.
                        for (int i = 0; i < 3; i++) {
                            if (AccountApi.getInstance().autoLogin()) {
                                autoLogin = true;
                                // LogoutHelper.close runs only when LoginState.closed is false.
                                if (!LoginState.closed.get()) {
                                    Logger.log(TAG, "close by session expired");
                                    LogoutHelper.setReason(7);
                                    LogoutHelper.close(MyApplication.context);
                                }
                                break;
                            }
                        }

                        if (autoLogin) {
                            // Retries once with a freshly signed body (buildSignedBody drops the
                            // old sign) and the session field read directly. The retry's reply is
                            // returned without rc handling.
                            return HttpHelper.postJson(url, buildSignedBody(url, jsonObj), session, 0);
                        }
                        // Reached only when all three attempts failed; without stored login info,
                        // -1 simply returns the reply.
                        Navigator.notifyAccountIssue(6, "登录过期，请重新登录", "");
                    }
                    break;
            }
            return result;
        }
    }
}
