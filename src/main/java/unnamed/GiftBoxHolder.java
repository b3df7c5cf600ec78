package unnamed;

/**
 * 直播间果盒的持有者。LiveModeView 只声明并清空它，没有用到任何成员。
 */
public class GiftBoxHolder {
}
