package unnamed;

/**
 * LiveAgoraEngine 的回调。引擎只报告这几件事：
 * 初始化结果、进入频道结果，以及上麦(呼入)/下麦(呼出)失败。
 */
public interface LiveEngineListener {

    /**
     * 引擎初始化结束
     */
    void onInit(boolean success);

    /**
     * 以听众身份加入频道的结果
     */
    void onEnterRoom(boolean success, String msg);

    /**
     * 切换为主播身份(上麦)的结果；引擎只在失败时调用
     */
    void onCallIn(boolean success, String msg);

    /**
     * 切回听众身份(下麦)的结果；引擎只在失败时调用
     */
    void onCallOut(boolean success, String msg);
}
