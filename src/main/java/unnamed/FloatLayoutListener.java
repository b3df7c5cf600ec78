/*
 * Callback pair a floating layout uses to report a tap and a close request.
 */
package unnamed;

public interface FloatLayoutListener {
    /**
     * 点击事件
     */
    void onClick(Object object);

    /**
     * 关闭事件
     */
    void onClose(Object object);
}
