package unnamed;

/**
 * 首页 tab 对应的页面：再次点击当前 tab 时回调
 */
public interface TabFragment {
    void onTabReselected();
}
