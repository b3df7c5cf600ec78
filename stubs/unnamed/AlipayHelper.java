// Stand-in for the app's Alipay wrapper (the Alipay SDK and app are not here): the order goes to
// `provider` (the Alipay app stand-in, PayProvider.UNPAID: never paid), so every order answers unpaid.
// maskAccount is the app's own display mask.
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

public class AlipayHelper {

    /** The Alipay app that pays the order (none here). */
    public static PayProvider provider = PayProvider.UNPAID;

    public void pay(Activity activity, final OrderCallback callback, String orderStr) {
        final boolean paid = provider.pay(orderStr);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPayResult(paid);
                }
            }
        });
    }

    /**
     * Hides the middle of an account for display: 13812345678 -> 138****5678,
     * abcdef@mail.com -> abc****@mail.com, short accounts keep their first character.
     */
    public static String maskAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return account;
        }
        int at = account.indexOf('@');
        if (at > 0) {
            String name = account.substring(0, at);
            return (name.length() > 3 ? name.substring(0, 3) : name.substring(0, 1)) + "****" + account.substring(at);
        }
        if (account.length() > 7) {
            return account.substring(0, 3) + "****" + account.substring(account.length() - 4);
        }
        return account.substring(0, 1) + "****";
    }
}
