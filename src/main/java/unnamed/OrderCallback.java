package unnamed;

/**
 * 支付结果回调 (called by the pay helpers on the UI thread)
 */
public interface OrderCallback {

    void onPayResult(boolean paid);
}
