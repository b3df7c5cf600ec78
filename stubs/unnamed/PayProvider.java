// Stand-in for the payment apps (Alipay, WeChat) the pay helpers hand an order to: none is installed
// here, so the one in use, UNPAID, pays nothing. AlipayHelper.provider / WechatPayHelper.provider hold it.
package unnamed;

public interface PayProvider {

    /**
     * Asks the payment app to pay an order (Alipay: the order string; WeChat: the prepay id). Called on
     * the worker thread that created the order.
     *
     * @return whether the order was paid
     */
    boolean pay(String order);

    /** No payment app: every order stays unpaid. */
    PayProvider UNPAID = new PayProvider() {
        @Override
        public boolean pay(String order) {
            return false;
        }
    };
}
