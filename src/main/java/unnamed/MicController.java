package unnamed;

import android.app.Activity;

import java.util.List;

/**
 * 直播间连麦控制：驱动 LiveAgoraEngine（初始化、进出频道、上下麦、开关麦、推流），
 * 并把引擎的结果转给直播间视图（ChatListener2）：
 * 初始化 → onSendResult，进入频道 → onJoinResult，断线重连 → onLeaveResult（成功后再 onClear 重新载入房间），
 * 上麦失败 → onKickResult，下麦失败 → onMuteResult。
 */
public class MicController implements LiveEngineListener {

    // 房间是否推流（进房配置 push）
    public static boolean pushEnabled;
    // 推流由本人负责（进房配置 push_uid 是本人）
    public static boolean pushOwner;
    // 推流地址（进房配置 push_url_list）
    public static List<String> pushUrls;
    // 房主重连前在麦上，房间信息重新载入后要 restore
    public static boolean needRestore;

    private static final MicController instance = new MicController();
    private static Activity activity;
    private static ChatListener2 listener;
    // 房主以主播身份在麦上（setMicEnabled）
    private static boolean hostOnMic;
    // 本人最后一次开/关麦的结果，enableMic 按它恢复
    private static boolean micOpen;
    // 断线重连中：引擎结果转给 onLeaveResult
    private static boolean reconnecting;

    private MicController() {
    }

    /**
     * 检查录音等权限；缺权限时发起申请（请求码 7）并返回 false
     */
    public static boolean checkPermission(Activity act) {
        return LiveAgoraEngine.checkPermissions(act);
    }

    /**
     * 绑定直播间视图并初始化引擎，结果经 onSendResult 返回。切换房间时先退出上一个频道
     */
    public static void bind(Activity act, ChatListener2 roomListener, long roomId) {
        Logger.log("MicController", "bind " + roomId);
        LiveAgoraEngine.stopPush();
        LiveAgoraEngine.exitRoom();
        activity = act;
        listener = roomListener;
        hostOnMic = false;
        needRestore = false;
        micOpen = false;
        reconnecting = false;
        LiveAgoraEngine.init(act, instance);
    }

    /**
     * 进入频道，结果经 onJoinResult 返回。引擎总以听众身份（CLIENT_ROLE_AUDIENCE = 2，调用方传的就是它）进入，上麦时再切换
     */
    public static void joinChannel(int role) {
        LiveAgoraEngine.enterRoom();
    }

    /**
     * 退出频道（先停推流，引擎进房时只会丢掉推流地址）
     */
    public static void leaveChannel() {
        reconnecting = false;
        hostOnMic = false;
        needRestore = false;
        LiveAgoraEngine.stopPush();
        LiveAgoraEngine.exitRoom();
    }

    /**
     * 断线重连：退出频道、重新初始化并进入，结果经 onLeaveResult 返回
     */
    public static void reconnect() {
        reconnecting = true;
        needRestore = hostOnMic;
        LiveAgoraEngine.stopPush();
        LiveAgoraEngine.exitRoom();
        LiveAgoraEngine.init(activity, instance);
    }

    /**
     * 重连后恢复房主的主播身份
     */
    public static void restore() {
        needRestore = false;
        callIn(UserSession.getUid());
    }

    public static void release() {
        leaveChannel();
        LiveAgoraEngine.destroy();
        activity = null;
        listener = null;
    }

    public static boolean openMic() {
        boolean ok = LiveAgoraEngine.openMic();
        if (ok) {
            micOpen = true;
        }
        return ok;
    }

    public static boolean closeMic() {
        boolean ok = LiveAgoraEngine.closeMic();
        if (ok) {
            micOpen = false;
        }
        return ok;
    }

    /**
     * 房间消息 1010 轮到本人：恢复本人原来的开麦状态
     */
    public static void enableMic() {
        if (micOpen) {
            LiveAgoraEngine.openMic();
        }
    }

    /**
     * 房间消息 1010 轮到别人：本人不出声，开麦状态保留
     */
    public static void disableMic() {
        LiveAgoraEngine.closeMic();
    }

    /**
     * 房主进入/离开主播身份
     */
    public static void setMicEnabled(boolean enabled) {
        hostOnMic = enabled;
        if (enabled) {
            callIn(UserSession.getUid());
        } else {
            callOut(UserSession.getUid());
        }
    }

    /**
     * 说话状态：1 最近 500 毫秒内有声音，0 没有
     */
    public static int getVolume(long uid) {
        return LiveAgoraEngine.isUserSpeaking((int) uid);
    }

    /**
     * 重连后回到麦上：重新以主播身份发布声音
     */
    public static void startPublish(long uid) {
        callIn(uid);
    }

    /**
     * 交友模式主持位：上主持位并开麦
     */
    public static void takeMic(long uid) {
        callIn(uid);
        openMic();
    }

    /**
     * 交友模式主持位：关麦并下主持位
     */
    public static void releaseMic(long uid) {
        closeMic();
        callOut(uid);
    }

    public static void onSeatJoined(long uid) {
        callIn(uid);
    }

    public static void onSeatLeft(long uid) {
        callOut(uid);
    }

    // 切为主播身份；本人负责推流时开始推流
    private static void callIn(long uid) {
        LiveAgoraEngine.callIn(uid);
        if (pushEnabled && pushOwner) {
            LiveAgoraEngine.startPush();
        }
    }

    private static void callOut(long uid) {
        if (pushEnabled && pushOwner) {
            LiveAgoraEngine.stopPush();
        }
        LiveAgoraEngine.callOut(uid);
    }

    @Override
    public void onInit(boolean success) {
        if (!reconnecting) {
            listener.onSendResult(success, null);
        } else if (success) {
            LiveAgoraEngine.enterRoom();
        } else {
            reconnecting = false;
            listener.onLeaveResult(false, null);
        }
    }

    @Override
    public void onEnterRoom(boolean success, String msg) {
        if (!reconnecting) {
            listener.onJoinResult(success, msg);
        } else {
            reconnecting = false;
            listener.onLeaveResult(success, msg);
            if (success) {
                listener.onClear();
            }
        }
    }

    @Override
    public void onCallIn(boolean success, String msg) {
        listener.onKickResult(success, msg);
    }

    @Override
    public void onCallOut(boolean success, String msg) {
        listener.onMuteResult(success, msg);
    }
}
