package unnamed;

/**
 * MessageManager 的事件回调：状态码及附带内容
 */
public interface EventListener {
    /** code 为状态码（dispatchStatus 时为 tab 下标），body 为附带内容，可为空串 */
    void onEvent(int code, String body);
}
