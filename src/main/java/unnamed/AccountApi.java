/*
 * Account operations against the server: registering, logging in by hand or automatically from
 * stored credentials, binding a phone, uploading an avatar, logging out, syncing the clock and
 * requesting SMS codes. Each call goes through ServerApi and checks the raw response with
 * ApiClient before it reads the data object. Register and both login paths end in saveLoginResult,
 * which updates ApiClient's session and AppConfig2's stored server address, flags and credentials.
 * A fresh login also sets the uid in UserSession and clears the chat and message caches. One
 * lazily created instance is shared through getInstance, and autoLogin is synchronized so only one
 * runs at a time.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi extends CleanableModule {
    private static AccountApi instance;

    /**
     * Synchronized, so two threads calling this together for the first time cannot create two
     * instances.
     */
    public static synchronized AccountApi getInstance() {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }

    /**
     * On an accepted response this saves the result as a fresh login with isLoginOrRegister true,
     * so for type 0 ussig is stored as the password. It returns false if the server rejects the
     * request or the save fails.
     */
    public boolean register(int loginType, String openId, String ussig,
                                    String sa, String nickname, String headUrl, String gender,
                                    String country, String province, String city, int flag, String chid) {
        String result = ServerApi.register(loginType, openId, ussig, sa, nickname, headUrl, gender,
                country, province, city, flag, chid);
        if (ApiClient.checkRcText(result, true)) {
            return saveLoginResult(loginType, openId, ussig, sa, ApiClient.parseData(result), false, true);
        }
        return false;
    }

    /**
     * Returns -1002 when the server reports that code, 1 when the login is accepted and saved, 2
     * when it is accepted but the save fails for types 0 and 1, and 0 otherwise. The -1002 check
     * runs before checkRcText so that this code reaches the caller instead of falling through to
     * 0. isLoginOrRegister is false here, so type 0 does not store the password.
     */
    public int loginByType(int loginType, String openId, String ussig, String st) {
        String result = ServerApi.login(loginType, openId, ussig, st, false);
        if (ApiClient.parseRc(result) == -1002) {
            return -1002;
        }
        if (ApiClient.checkRcText(result, true)) {
            if (saveLoginResult(loginType, openId, ussig, st, ApiClient.parseData(result), false, false)) {
                return 1;
            }
            switch (loginType) {
                case 0:
                case 1:
                    return 2;
            }
            ToastUtil.show("登录失败，请稍候重试");
        }
        return 0;
    }

    /**
     * Logs in again with stored credentials. Type 1 sends the saved password and every other type
     * sends the refresh token, always with the saved account as openId. The result is saved with
     * fromCache true, so the uid, caches, credentials and profile stay as they are.
     */
    public synchronized boolean autoLogin() {
        int loginType = AppConfig2.getLoginType();
        String openId = AppConfig2.getAccount();
        String key = null;
        switch (loginType) {
            case 0:
                key = AppConfig2.getRefreshToken();
                openId = AppConfig2.getAccount();
                break;
            case 1:
                key = AppConfig2.getPassword();
                break;
            default:
                key = AppConfig2.getRefreshToken();
                break;
        }
        final String result = ServerApi.login(loginType, openId, key, null, true);
        if (ApiClient.checkRcText(result, false))
            return saveLoginResult(loginType, null, null, null, ApiClient.parseData(result), true, false);
        return false;
    }

    /**
     * 绑定手机号
     */
    public boolean updateBindInfo(long uid, String phone, String verifyCode) {
        String result = ServerApi.bindMobile(uid, phone, verifyCode);
        return ApiClient.checkRcText(result, true);
    }

    public boolean saveLoginResult(int loginType, String accountOrOpenId, String tokenOrPassword,
                                   String thirdKey, JSONObject retObj, boolean fromCache, boolean isLoginOrRegister) {
        // First stage, only for a fresh login. A response without profile.uid aborts here before
        // anything is cleared.
        if (!fromCache) {
            try {
                UserSession.setUid(retObj.getJSONObject("profile").getLong("uid"));
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            ChatCache.clear();
            MessageStore.clear();
            MessageCounter.reset(isLoginOrRegister);
        }

        // Second stage, always applied. A missing sid, ss_config, ip or port returns false, and
        // the uid and cleared caches from the first stage stay as they are. optBoolean defaults to
        // false, so the phone state is stored as the string "true" or "false".
        try {
            ApiClient.setSession(retObj.getString("sid"));
            JSONObject ssObj = retObj.getJSONObject("ss_config");
            AppConfig2.setIp(ssObj.getString("ip"));
            AppConfig2.setPort(ssObj.getInt("port"));
            AppConfig2.setPhoneState("" + retObj.optBoolean("phone_state"));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        if (!fromCache) {
            AppConfig2.setLoginType(loginType);
            switch (loginType) {
                case 0:
                    AppConfig2.setAccount(accountOrOpenId);
                    AppConfig2.setRefreshToken(retObj.optString("refresh_token"));
                    AppConfig2.setPwdSet(retObj.optBoolean("is_pwd"));
                    // The password is kept for type 0 only when isLoginOrRegister is true, which
                    // register passes and loginByType does not.
                    if (isLoginOrRegister)
                        AppConfig2.setPassword(tokenOrPassword);
                    try {
                        AppConfig2.setHeadUrl(retObj.getJSONObject("profile").optString("head"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                    break;
                case 2:
                case 3:
                    AppConfig2.setOpenId(accountOrOpenId);
                    AppConfig2.setPassword(tokenOrPassword);
                    break;
                case 1:
                    AppConfig2.setAccount(accountOrOpenId);
                    AppConfig2.setPassword(tokenOrPassword);
                    AppConfig2.setThirdKey(thirdKey);
                    break;
                default:
                    AppConfig2.setAccount(accountOrOpenId);
                    AppConfig2.setRefreshToken(tokenOrPassword);
                    try {
                        // Unlike type 0, which uses optString, head is read with getString here,
                        // so a profile without a head makes the whole save return false.
                        AppConfig2.setHeadUrl(retObj.getJSONObject("profile").getString("head"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                    break;
            }
        }
        if (!fromCache) {
            UserSession.saveProfile(retObj);
        }

        // These flags come from optional keys and default to false. They are refreshed on every
        // save, autoLogin included.
        UserSession.setSuper(retObj.optBoolean("is_super"));
        AppConfig2.setHeadFlag("" + retObj.optBoolean("head_flag"));
        return true;
    }

    /**
     * 上传头像
     */
    public String uploadHead(File file, int isSystemHead) {
        // The upload file name embeds the flag, so isSystemHead 1 uploads as head1.jpg. It returns
        // the url from the response data, or shows a toast and returns an empty string when the
        // upload is rejected or no url comes back.
        String url = ServerApi.uploadFile(isSystemHead, file, "head" + isSystemHead + ".jpg", 0L);
        if (ApiClient.checkRcText(url, false)) {
            JSONObject dataObj = ApiClient.parseData(url);
            String headUrl = dataObj.optString("url");
            if (!TextUtils.isEmpty(headUrl)) {
                return headUrl;
            }
        }
        ToastUtil.show("头像上传失败，请重新提交");
        return "";
    }

    /**
     * 退出登录（login/logout），清除会话、保存的登录凭据与缓存。账号保留，登录页可用它填手机号。
     */
    public void logout() {
        // ServerApi.logout runs first because it reads the current uid, which is reset to 0 a few
        // steps later.
        ServerApi.logout(UserSession.getUid());
        ApiClient.setSession("");
        AppConfig2.setRefreshToken("");
        AppConfig2.setPassword("");
        UserSession.setUid(0);
        ChatCache.clear();
        CleanableModule.cleanAll();
    }

    /**
     * Local time of the last successful sync, 0 until then, so the first call always queries the
     * server.
     */
    private long lastSyncTime;

    /**
     * Queries the server at most once per minute after a success. A rejected or non-positive time
     * leaves lastSyncTime unchanged, so the next call retries. The offset is server time minus the
     * local time read after the response: a server time of 1,000,500 against a local 1,000,000
     * stores 500. It returns local time plus the stored offset, which is also copied into
     * ApiClient.lastUpdateTime.
     */
    public long syncSystemTime() {
        Logger.debug(super.tag, "syncSystemTime: start");
        if (System.currentTimeMillis() - lastSyncTime > 60 * 1000) {
            String result = ServerApi.syncSysTime();
            long cur = System.currentTimeMillis();
            if (ApiClient.checkRcText(result, false)) {
                long target_time = ApiClient.parseData(result).optLong("time");
                if (target_time > 0) {
                    long timeDis = target_time - cur;
                    Logger.debug(super.tag, "syncSystemTime: systemTimeDis = " + timeDis);
                    AppConfig2.setTimeOffset(timeDis);
                    lastSyncTime = System.currentTimeMillis();
                }
            }
        }
        ApiClient.lastUpdateTime = AppConfig2.getTimeOffset();
        return System.currentTimeMillis() + ApiClient.lastUpdateTime;
    }

    /**
     * Returns an empty string for null input, or when checkLength is set and the length is not 32.
     * Otherwise it returns a new String with the same characters.
     */
    public String copyIfValid(String target, boolean checkLength) {
        if (target == null || (checkLength && target.length() != 32)) {
            return "";
        }
        return new StringBuffer(target).toString();
    }

    /**
     * Always returns a BaseResponse, which ApiClient.checkRc fills from the raw result with
     * silence passed through.
     */
    public BaseResponse requestVerifyCode(String phone, int smsType, boolean silence) {
        String result = ServerApi.requestVcode(phone, smsType);
        BaseResponse resultBean = new BaseResponse();
        ApiClient.checkRc(resultBean, result, silence);
        return resultBean;
    }

    /**
     * Empty, so lastSyncTime is not reset here.
     */
    @Override
    public void cleanUp() {
    }
}
