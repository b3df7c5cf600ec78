/*
 * Creates a payment order on the server and hands it to the Alipay or WeChat Pay helper.
 * createOrder shows a progress text and runs requestOrder on a ThreadPool thread. requestOrder
 * stores the order fields on the singleton, and payAlipay or payWechat read them right after in
 * the same task, so the request must finish before the pay step.
 */
package unnamed;

import android.app.Activity;

import com.qk.durian.view.activity.MyActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建订单
 */
public class OrderManager extends CleanableModule {
    private static OrderManager instance;

    public static synchronized OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    /**
     * Filled by requestOrder and read by the pay methods; orderStr serves payType 1 and the other
     * six serve payType 2, and each order overwrites only its own type's fields.
     */
    public String payPackage, paySign, orderStr;
    public String nonceStr, timeStamp, partnerId, prepayId;

    /**
     * 创建订单
     */
    public void createOrder(final MyActivity activity, final int payType, final OrderCallback callback, final long uid, final int num, final long itemId) {
        UiUtils.sendText(activity, null, "正在创建订单，请稍候...");
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // payType 1 goes to Alipay and 2 to WeChat Pay; requestOrder returns false for any
                // other value, so those reach the failure branch.
                if (requestOrder(num, itemId, uid, payType)) {
                    switch (payType) {
                        case 1:
                            payAlipay(activity, callback);
                            break;
                        case 2:
                            // Only the WeChat path calls triggerAltAction before paying.
                            UiUtils.triggerAltAction(activity);
                            payWechat(activity, callback);
                            break;
                    }
                } else {
                    // requestOrder has already shown the failure toast by this point.
                    UiUtils.triggerAction(activity);
                }
            }
        });
    }

    private boolean requestOrder(int num, long itemId, long uid, int payType) {
        String resp = ServerApi.generateOrderId(UserSession.getUid(), num, itemId, uid, payType);
        boolean result = ApiClient.checkRcText(resp, true);
        if (result) {
            JSONObject json = ApiClient.parseData(resp);
            switch (payType) {
                case 1:
                    orderStr = json.optString("order_str");

                    return true;
                case 2:
                    try {
                        // Every WeChat field uses getString, so a single missing key throws, skips
                        // the return true and falls through to the failure toast.
                        JSONObject object = json.getJSONObject("weixin");
                        timeStamp = object.getString("time_stamp");
                        nonceStr = object.getString("nonce_str");
                        payPackage = object.getString("package");
                        paySign = object.getString("pay_sign");
                        prepayId = object.getString("prepay_id");
                        partnerId = object.getString("partner_id");


                        return true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        // Reached for a failed check, a JSON error or an unknown payType.
        ToastUtil.show("创建订单失败");
        return false;
    }

    // 支付宝支付
    private void payAlipay(Activity activity, OrderCallback callback) {
        new AlipayHelper().pay(activity, callback, orderStr);
    }

    // 微信支付
    private boolean payWechat(Activity activity, OrderCallback callback) {
        // Returns false without paying when LoginChecker reports no login; createOrder ignores the
        // result.
        if (!LoginChecker.checkLogin(activity, true)) {
            return false;
        }

        return WechatPayHelper.pay(activity, callback, partnerId, prepayId, payPackage, nonceStr, timeStamp, paySign);
    }

    @Override
    public void cleanUp() {
    }
}
