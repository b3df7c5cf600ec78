// Stand-in for the app's WeChat Pay wrapper (the WeChat SDK and app are not here): no payment can
// be started, so it returns false and answers unpaid.
package unnamed;

import android.app.Activity;

public class WechatPayHelper {

    /**
     * @return whether the WeChat payment screen was opened
     */
    public static boolean pay(Activity activity, final OrderCallback callback, String partnerId, String prepayId,
                              String packageValue, String nonceStr, String timeStamp, String sign) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPayResult(false);
                }
            }
        });
        return false;
    }
}
