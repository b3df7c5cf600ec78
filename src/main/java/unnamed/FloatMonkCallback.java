package unnamed;

/**
 * 悬浮窗的回调，由 FloatWindowController 通知
 */
public interface FloatMonkCallback {
    void onCloseFloat();
}
