/*
 * Sends content reports, activity reports and privacy-policy requests, each built from a ServerApi
 * URL and checked through ApiClient, using one lazily created shared instance. Both content report
 * methods use one private helper. User activity is throttled by lastActiveTime: a check goes out
 * at most every five minutes unless forced. The background request moves that time forward on
 * success and resets it to zero on failure, so the next check tries again. Device activity is
 * reported until a stored flag marks it as done.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class PrivacyService extends CleanableModule {

    private static PrivacyService instance;

    public static synchronized PrivacyService getInstance() {
        if (instance == null) instance = new PrivacyService();
        return instance;
    }

    @Override
    public void cleanUp() {

    }


    /**
     * Always sends the current user's uid as the reporter. checkRc fills resp, so isOK on the
     * result reflects the server's answer.
     */
    private ActiveResponse sendReport(final int type, long targetId, int tagId, String keywords) {
        String url = ServerApi.reportShare(type, UserSession.getUid(), targetId, tagId, keywords);
        ActiveResponse resp = new ActiveResponse();
        ApiClient.checkRc(resp, url, false);
        return resp;
    }

    /**
     * 按 ID 举报
     */
    public boolean reportUser(int type, long targetId, int tagId) {
        return sendReport(type, targetId, tagId, null).isOK();
    }

    /**
     * 举报文本
     */
    public boolean reportText(int type, String keywords, int tagId) {
        // Text reports send a targetId of 0 and put the reported words in keywords instead.
        return sendReport(type, 0, tagId, keywords).isOK();
    }

    /**
     * Milliseconds of the last started or successful activity report; 0 means the next check goes
     * out whatever the interval.
     */
    private long lastActiveTime;

    /**
     * 检查用户活跃度
     *
     * @param force true: 立即检查活跃度
     */
    public synchronized void checkUserActive(final boolean force) {
        Logger.log(tag, "userActive check" + (force ? " now" : ""));
        long now = System.currentTimeMillis();
        // For example, with the last report at 1,000,000 ms, a call at 1,250,000 is skipped
        // (250,000 is not more than 300,000) and a call at 1,300,001 proceeds. The time is set
        // before the background task starts, so calls made while the request is in flight are
        // skipped.
        if (force || now - lastActiveTime > 300000) { // 间隔5分钟上报一次活跃度
            lastActiveTime = now;
            try {
                String session = ApiClient.getSession();
                // With no session, or when Navigator.isEnabled is false, nothing is sent, but
                // lastActiveTime was already updated, so the next unforced try waits another five
                // minutes.
                if (!TextUtils.isEmpty(session) && Navigator.isEnabled()) {
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Logger.log(tag, "userActive start");
                                String url = ServerApi.reportUserActivity(UserSession.getUid());
                                if (ApiClient.checkRcText(url, false)) {
                                    lastActiveTime = System.currentTimeMillis();
                                    Logger.log(tag, "userActive ok");
                                } else {
                                    // Reset to 0 so the next checkUserActive call sends again
                                    // straight away.
                                    lastActiveTime = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void checkDeviceActive() {
        Logger.log(tag, "deviceActive check");
        // The flag is set only after the server accepts the report, so a failed attempt is retried
        // on the next call.
        if (!AppConfig2.isDeviceActiveReported()) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.log(tag, "userActive start");
                    String url = ServerApi.reportDeviceActive();
                    if (ApiClient.checkRcText(url, false)) {
                        Logger.log(tag, "userActive ok");
                        AppConfig2.markDeviceActiveReported();
                    }
                }
            });
        }
    }


    /**
     * Static, and it makes the request on the calling thread. An empty deviceId falls back to the
     * stored one. The server receives "Android_" plus the uid, an underscore, and the device id.
     * The stored id is cleared only on success.
     */
    public static void reportAbnormalDevice(String deviceId) {
        Logger.log("上报设备异常", "检测");
        if (TextUtils.isEmpty(deviceId)) deviceId = AppConfig2.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            Logger.log("上报设备异常", "启动");
            String url = ServerApi.reportDeviceAbnormal(UserSession.getUid(), "Android_" + UserSession.getUid() + "_" + deviceId);
            if (ApiClient.checkRcText(url, false)) {
                AppConfig2.setDeviceId("");
                Logger.log("上报设备异常", "成功");
            } else {
                Logger.log("上报设备异常", "失败");
            }
        }
    }


    /**
     * Uses the same ServerApi call as fetchPrivacyContent, with 2 instead of 1, and passes true
     * rather than false to checkRcText.
     */
    public boolean submitPrivacy() {
        String url = ServerApi.submitPrivacyPolicy(UserSession.getUid(), 2);
        return ApiClient.checkRcText(url, true);
    }

    public String fetchPrivacyContent() {
        String url = ServerApi.submitPrivacyPolicy(UserSession.getUid(), 1);
        BaseResponse resp = new BaseResponse();
        if (ApiClient.checkRc(resp, url, false)) {
            JSONObject json = resp.getData();
            // Returns an empty string when the data has no "content" key, and null when the
            // request check fails.
            return json.optString("content");
        }
        return null;
    }

}
