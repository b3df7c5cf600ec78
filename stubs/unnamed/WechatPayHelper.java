// Stand-in for the app's WeChat Pay wrapper (the WeChat SDK and app are not here): the prepay id goes
// to `provider` (the WeChat app stand-in, PayProvider.UNPAID: never paid), so every order answers unpaid.
package unnamed;

import android.app.Activity;

public class WechatPayHelper {

    /** The WeChat app that pays the order (none here). */
    public static PayProvider provider = PayProvider.UNPAID;

    /**
     * @return whether the order was paid
     */
    public static boolean pay(Activity activity, final OrderCallback callback, String partnerId, String prepayId,
                              String packageValue, String nonceStr, String timeStamp, String sign) {
        final boolean paid = provider.pay(prepayId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPayResult(paid);
                }
            }
        });
        return paid;
    }
}
