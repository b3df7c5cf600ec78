/*
 * Keeps the state of the one live room the user is in: room id, role, seat state, the parsed
 * roomInfo, a few switches and flags, plus one slot for each kind of UI listener. Its request
 * methods call ServerApi in a blocking way with the current user's uid from UserSession. When
 * ApiClient accepts the reply, they copy JSON values into this object, into static fields of the
 * engine and MicController classes, or into a returned model, and otherwise return null or false.
 * fetchRoomInfo creates a new roomInfo. fetchH5Activities, fetchSeatList, fetchBlindInfo and
 * getAccompanyInfo then reuse that object as their response holder, so fetchRoomInfo must run
 * first. Several replies also refresh UserSession.gold.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qk.durian.MyApplication;
import com.qk.durian.gson.BoxClassInfo;
import com.qk.durian.gson.LiveActivityListInfo;
import com.qk.durian.gson.LiveBackGrounds;
import com.qk.durian.gson.LiveBlindJoidInfo;
import com.qk.durian.gson.LiveBoxsInfo;
import com.qk.durian.gson.LiveFinishInfo;
import com.qk.durian.gson.LiveGetInfo;
import com.qk.durian.gson.LiveOnlineUserInfo;
import com.qk.durian.gson.LiveRankInfo;
import com.qk.durian.gson.MagicInfo;
import com.qk.durian.gson.NotifyListInfo;
import com.qk.durian.gson.PublicSquareInfo;
import com.qk.durian.module.live.room.LiveModeViewFun;
import com.qk.durian.module.live.room.LiveRoomActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is public, so callers read and write room state directly instead of going through
 * the setters. cleanUp is the reset hook that CleanableModule requires.
 */
public class LiveRoomManager extends CleanableModule {
    /**
     * Created lazily by the synchronized getInstance. Only the creation is locked; the fields
     * below are read and written without any locking.
     */
    private static LiveRoomManager instance;
    public FinishListener finishListener;
    public ReadyListener readyListener;
    public SeatChangeListener seatChangeListener;
    public CloseListener closeListener;
    public ExitListener exitListener;
    /**
     * Set by exitLive from the reply's "is_finish" value. Nothing here clears it.
     */
    public boolean finished = false;
    public RefreshListener refreshListener;
    public CountListener countListener;
    public IntChangeListener intListener;
    public ResetListener resetListener;
    public TimeListener timeListener;
    public ClearListener clearListener;
    public StartListener startListener;
    public StopListener stopListener;
    public PauseListener pauseListener;
    public ResumeListener resumeListener;
    /**
     * Filled only when livePassword fails and the reply body parses and carries a "msg".
     */
    public String tipMessage;
    /**
     * Overwritten by every modifyRoomNotice call, whether or not the request succeeded.
     */
    public boolean valid = false;
    /**
     * Reset to 0 by cleanUp and forced to 1 by onRoomStateChanged. updateState can set it to any
     * value.
     */
    public int state;
    public UserListener userListener;
    public UpdateListener updateListener;
    /**
     * Changes only on getGiftList calls with type 0.
     */
    public boolean updated = false;
    public boolean cpClicked = false;
    /**
     * finishFlag, passwordSet and festivalSwitch are copied from the loadRoomConfig reply and keep
     * their last values when a later load fails.
     */
    public boolean finishFlag = false;
    public boolean passwordSet = false;
    public int festivalSwitch;
    /**
     * Copied from "game_switch" in fetchRoomInfo and read by getGameList. A value of 1 puts the
     * extra game first in that list.
     */
    private int gameSwitch = 0;
    /**
     * Taken from the required "role" key in fetchRoomInfo and cleared to 0 by cleanUp. A value of
     * 3 makes isManager true.
     */
    public int role;
    /**
     * Sent with most room requests and compared with the user's uid in isSelfRoom. cleanUp leaves
     * it unchanged.
     */
    public long roomId;
    public RoomListener roomListener = null;
    public unnamed.SeatListener roomStateListener;
    public ShowListener showListener;
    public ModeListener modeListener = null;
    public MessageListener messageListener = null;
    public PositionListener positionListener = null;
    public HideListener hideListener = null;
    public IdListener idListener;
    /**
     * Replaced with a new object on each fetchRoomInfo call, even when that request fails. The
     * other fetch methods write into whatever object is current.
     */
    public LiveRoomInfo roomInfo;//房间信息
    /**
     * Set from the reply's "msg" when loadRoomConfig is rejected and the body parses.
     */
    public String errorMessage = null;
    /**
     * Sync timestamp sent with every getGiftList request. Only a type 0 reply replaces it, with
     * "tms"; a missing "tms" resets it to 0.
     */
    private long lastSyncTime = 0;

    /**
     * Later calls return the same instance. cleanUp clears only some of its fields, so the rest of
     * the state lasts for the whole process.
     */
    public static synchronized LiveRoomManager getInstance() {
        if (instance == null) {
            instance = new LiveRoomManager();
        }
        return instance;
    }

    /**
     * Clears only the seat listener, room listener, state and role. roomId, roomInfo, the flags
     * and every other listener keep their values.
     */
    @Override
    public void cleanUp() {
        roomStateListener = null;
        state = 0;
        role = 0;
        roomListener = null;
    }

    public void setModeListener(ModeListener listener) {
        modeListener = listener;
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public void setPositionListener(PositionListener listener) {
        positionListener = listener;
    }

    public void setShowListener(ShowListener listener) {
        showListener = listener;
    }

    public void setHideListener(HideListener listener) {
        hideListener = listener;
    }

    public void setRoomListener(RoomListener listener) {
        roomListener = listener;
    }

    public void setUserListener(UserListener listener) {
        this.userListener = listener;
    }

    public void setResetListener(ResetListener listener) {
        resetListener = listener;
    }

    public void setTimeListener(TimeListener listener) {
        timeListener = listener;
    }

    public void setClearListener(ClearListener listener) {
        clearListener = listener;
    }

    public void setStartListener(StartListener listener) {
        startListener = listener;
    }

    public void setStopListener(StopListener listener) {
        stopListener = listener;
    }

    public void setPauseListener(PauseListener listener) {
        pauseListener = listener;
    }

    public void setResumeListener(ResumeListener listener) {
        resumeListener = listener;
    }

    public void setFinishListener(FinishListener listener) {
        this.finishListener = listener;
    }

    public void setReadyListener(ReadyListener listener) {
        readyListener = listener;
    }

    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    public void setExitListener(ExitListener listener) {
        this.exitListener = listener;
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setCountListener(CountListener listener) {
        countListener = listener;
    }

    public void setIntListener(IntChangeListener listener) {
        intListener = listener;
    }

    public void setRoomStateListener(unnamed.SeatListener listener) {
        this.roomStateListener = listener;
    }

    /**
     * Sets state to 1 without comparing it to the old value, and calls onUserJoined rather than
     * onSeatChanged. A listener that tracks seats through onSeatChanged therefore does not see
     * this transition.
     */
    public void onRoomStateChanged(long uid, String name, String head) {
        state = 1;
        if (roomStateListener != null) {
            roomStateListener.onUserJoined(uid, name, head);
        }
    }

    /**
     * Notifies only on a real change. With state 1, updateState(1) does nothing, while
     * updateState(2) stores 2 and calls onSeatChanged(2). With no listener registered the value is
     * still stored.
     */
    public void updateState(int newState) {
        if (state != newState) {
            state = newState;
            if (roomStateListener != null) {
                roomStateListener.onSeatChanged(newState);
            }
        }
    }

    //是否拥有直播间
    public boolean hasRoom() {
        // Any id of zero or below counts as no room, including the 0 that roomId starts with.
        return roomId > 0;
    }

    //是自己的直播间
    public boolean isSelfRoom() {
        // Rooms are keyed by their owner's uid, so the check is a plain equality with the
        // logged-in uid.
        return roomId == UserSession.getUid();
    }

    //是直播间管理
    public boolean isManager() {
        // Role value 3 comes from the "role" key that fetchRoomInfo parses.
        return role == 3;
    }

    /**
     * Each listener type has one public field. A setter or direct assignment replaces the previous
     * listener, so each event has at most one receiver.
     */
    public interface ReadyListener {
        void onReady();
    }

    public interface CloseListener {
        void onClose();
    }

    public interface ExitListener {
        void onExit();
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public interface CountListener {
        void onCountChanged(int count);
    }

    public interface IdListener {
        void onId(long id);
    }

    /**
     * onModeChanged and onModeReset both receive the mode as an int.
     */
    public interface ModeListener {
        void onModeChanged(int mode);

        void onModeReset(int mode);
    }

    public interface MessageListener {
        void onMessage(long id, String name);

        void onText(String message);
    }

    public interface PositionListener {
        void onPosition(int index, int role, int state, int level);
    }

    public interface ShowListener {
        void onShow();
    }

    public interface HideListener {
        void onHide();
    }

    public interface RoomListener {
        void onRoom(long id);
    }

    public interface UserListener {
        void onUser(long id);
    }

    public interface SeatChangeListener {
        void onSeat(long id);
    }

    public interface UpdateListener {
        void onUpdate();
    }

    public interface ResetListener {
        void onReset();
    }

    public interface TimeListener {
        void onTime(long time);
    }

    public interface ClearListener {
        void onClear();
    }

    public interface StartListener {
        void onStart();
    }

    public interface StopListener {
        void onStop();
    }

    public interface PauseListener {
        void onPause();
    }

    public interface ResumeListener {
        void onResume();
    }

    public interface FinishListener {
        void onFinish();
    }

    public interface IntChangeListener {
        void onIntChanged(int value);
    }

    /**
     * dismissListener and giftListener have no setters, so callers assign these fields directly.
     */
    public DismissListener dismissListener;
    public GiftListener giftListener;
    public boolean quizRunning;

    public interface GiftListener {
        void onGiftShown(int subjectId, int answer, int gender, int answerType);
    }

    public interface DismissListener {
        void onDismiss();
    }

    //退出所有直播间
    public void leaveLiveRooms() {
        // For each LiveRoomActivity found in the application's activity list, it queues a server
        // exit and then closes the activity screen right away without waiting for the request. If
        // roomId is 0 or less, only the screen is closed.
        if (MyApplication.activities != null) {
            for (Activity activity : MyApplication.activities) {
                if (activity != null && activity instanceof LiveRoomActivity) {
                    // Copies roomId into a final local so the queued task leaves the room that was
                    // current at this moment, even if roomId changes before the task runs. It also
                    // lets the anonymous Runnable capture the value.
                    final long currentRoomId = roomId;
                    if (currentRoomId > 0) {
                        ThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Passes false as the check argument, the same second checkRc
                                // argument that exitLive forwards. The boolean result is ignored.
                                exitLive(currentRoomId, false);
                            }
                        });
                    }
                    ((LiveRoomActivity) activity).exitRoom("1");
                }
            }
        }
    }

    //管理员列表
    public ApiResultList<BaseUserInfo2> getLiveManager() {
        // Asks for the manager list of the logged-in user's own room, not roomId. Returns null
        // when checkRc rejects the reply. Otherwise the list may be empty, and each entry that
        // fails to parse is skipped on its own while the loop continues.
        String data = ServerApi.getLiveManager(UserSession.getUid());
        ApiResultList<BaseUserInfo2> result = new ApiResultList<>();
        if (ApiClient.checkRc(result, data, true)) {
            JSONArray array = result.getData().optJSONArray("list");
            if (array != null) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject object = array.getJSONObject(i);
                        BaseUserInfo2 info = new BaseUserInfo2();
                        info.readJson(object);
                        result.add(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }
        return null;
    }

    //进入直播间需要的配置信息
    public boolean loadRoomConfig(long uid) {
        // Must succeed before the room channel is joined, because it fills the engine's static
        // appId, token, audio profile and channel name. channelName is the target uid as text, for
        // example uid 12345 becomes "12345". localUid is the user's uid narrowed to int by the
        // cast.
        String data = ServerApi.willEnterLive(uid, UserSession.getUid());
        BaseResponse baseBean = new BaseResponse();
        System.out.println("");
        if (ApiClient.checkRc(baseBean, data, false)) {
            JSONObject json = baseBean.getData();
            try {
                LiveAgoraEngine.appId = json.optString("appid");
                LiveAgoraEngine.localUid = (int) UserSession.getUid();
                LiveAgoraEngine.token = json.optString("sig");
                LiveAgoraEngine.audioProfile = json.optInt("audio_level");
                LiveAgoraEngine.channelName = String.valueOf(uid);
                passwordSet = json.optBoolean("is_pwd");
                festivalSwitch = json.optInt("festival_switch");
                finishFlag = json.optBoolean("if_finish");
                // Push settings go into static MicController fields, so they are shared by every
                // reader and outlive this call.
                MicController.pushEnabled = json.optBoolean("push");
                if (MicController.pushEnabled) {
                    JSONArray array = json.optJSONArray("push_url_list");
                    // pushUrls is replaced only when the array is non-empty; otherwise the list
                    // from an earlier load stays.
                    if (array != null && array.length() > 0) {
                        MicController.pushUrls = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            MicController.pushUrls.add(array.getString(i));
                        }
                    }
                }
                // A missing "push_uid" gives 0. This method only ever sets pushOwner to true, so a
                // true value from an earlier load stays when the current push_uid belongs to
                // someone else.
                long pushUid = json.optLong("push_uid");
                if (pushUid == UserSession.getUid()) {
                    MicController.pushOwner = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        // Error path: errorMessage changes only when the body is non-empty valid JSON. Otherwise
        // it keeps its previous value.
        try {
            if (!TextUtils.isEmpty(data)) {
                errorMessage = new JSONObject(data).optString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean livePassword(long uid, String openType) {
        // On failure the reply's "msg" goes into tipMessage. The return value comes from a second
        // checkRcText call on the same reply string, so no new request is sent.
        String data = ServerApi.livePassword(uid, UserSession.getUid(), openType);
        if (!ApiClient.checkRcText(data, false)) {
            try {
                if (!TextUtils.isEmpty(data)) {
                    tipMessage = new JSONObject(data).optString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ApiClient.checkRcText(data, false);
    }

    //历史消息，跳过类型5的消息
    public List<ChatMessage2> fetchMessageHistory(long uid) {
        // Returns null when the request fails or "msg_history" is missing or empty. Otherwise it
        // returns a list that may be empty. An entry is either a batch under "data_list" or a
        // single message under "data", and entries with neither are skipped.
        String data = ServerApi.getLiveHistoryMsg(uid);
        BaseResponse baseBean = new BaseResponse();
        if (ApiClient.checkRc(baseBean, data, false)) {
            JSONArray array = baseBean.getData().optJSONArray("msg_history");
            if (array != null && array.length() > 0) {
                int length = array.length();
                List<ChatMessage2> list = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject object = array.getJSONObject(i);
                        if (object.has("data_list")) {
                            JSONArray dataList = object.getJSONArray("data_list");
                            for (int j = 0; j < dataList.length(); j++) {
                                ChatMessage2 message = MessageManager.parseRoomMessage(dataList.getJSONObject(j), true);
                                if (message != null) {
                                    // In the batch shape, prepare runs before the history flag is
                                    // set; the single shape does it in the opposite order. Type 5
                                    // is dropped in both shapes, but type 6 is kept here.
                                    message.prepare();
                                    if (message.extra != null) {
                                        message.extra.history = true;
                                    }
                                    if (message.messageType != 5) {
                                        list.add(message);
                                    }
                                }
                            }
                        } else if (object.has("data")) {
                            ChatMessage2 message = MessageManager.parseRoomMessage(object.getJSONObject("data"), true);
                            // The single-message shape also drops messages whose type and
                            // sub_type (displayFlag) are both 6.
                            if (message != null && (message.messageType != 6 || message.displayFlag != 6)) {
                                if (message.extra != null) {
                                    message.extra.history = true;
                                }
                                message.prepare();
                                if (message.messageType != 5) {
                                    list.add(message);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed entry drops only that entry, or the rest of its batch from
                        // the failing message on. Parsing goes on with the next entry.
                        e.printStackTrace();
                    }
                }
                return list;
            }
        }
        return null;
    }

    /**
     * 修改直播间校验设置
     */
    public boolean modifyRoomNotice(String type, String noticeId) {
        // valid is taken from the parsed reply before success is checked, so a failed request can
        // still change it. The return value comes only from checkRcText.
        String data = ServerApi.modifyRoomNotice(roomId, UserSession.getUid(), type, noticeId);
        JSONObject json = ApiClient.parseData(data);
        valid = json.optBoolean("if_valid");
        return ApiClient.checkRcText(data, true);
    }

    public ApiResultList<BaseUserInfo2> getRoomKickList(long uid) {
        // Sends the room id, the user's uid and the given uid. Returns null when checkRc rejects
        // the reply; an empty or missing "list" gives an empty result rather than null.
        String data = ServerApi.getRoomKickList(roomId, UserSession.getUid(), uid);
        ApiResultList<BaseUserInfo2> apiResult = new ApiResultList<>();
        if (ApiClient.checkRc(apiResult, data, true)) {
            JSONArray array = apiResult.getData().optJSONArray("list");
            if (array != null) {
                int length = array.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        BaseUserInfo2 info = new BaseUserInfo2();
                        try {
                            info.readJson(array.getJSONObject(i));
                            apiResult.add(info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return apiResult;
        }
        return null;
    }

    //表情列表
    public List<BoxClassInfo> getExpressionList() {
        // A fixed list of 15 entries with ids 1001 to 1015, each matched to the drawable with the
        // same number. A new list is built on each call, so callers may change it freely.
        List<BoxClassInfo> list = new ArrayList<>();
        list.add(new BoxClassInfo(1001, com.qk.durian.R.drawable.ic_expression_1001, "\u8981\u62b1\u62b1"));
        list.add(new BoxClassInfo(1002, com.qk.durian.R.drawable.ic_expression_1002, "\u6478\u6478\u5934"));
        list.add(new BoxClassInfo(1003, com.qk.durian.R.drawable.ic_expression_1003, "\u5927\u54ed"));
        list.add(new BoxClassInfo(1004, com.qk.durian.R.drawable.ic_expression_1004, "\u5927\u7b11"));
        list.add(new BoxClassInfo(1005, com.qk.durian.R.drawable.ic_expression_1005, "\u4e48\u4e48\u54d2"));
        list.add(new BoxClassInfo(1006, com.qk.durian.R.drawable.ic_expression_1006, "\u5bb3\u7f9e"));
        list.add(new BoxClassInfo(1007, com.qk.durian.R.drawable.ic_expression_1007, "\u70b9\u5934"));
        list.add(new BoxClassInfo(1008, com.qk.durian.R.drawable.ic_expression_1008, "\u96be\u8fc7"));
        list.add(new BoxClassInfo(1009, com.qk.durian.R.drawable.ic_expression_1009, "\u5fc3\u788e"));
        list.add(new BoxClassInfo(1010, com.qk.durian.R.drawable.ic_expression_1010, "\u751f\u6c14"));
        list.add(new BoxClassInfo(1011, com.qk.durian.R.drawable.ic_expression_1011, "\u4e22\u7c91\u7c91"));
        list.add(new BoxClassInfo(1012, com.qk.durian.R.drawable.ic_expression_1012, "\u60ca\u6050"));
        list.add(new BoxClassInfo(1013, com.qk.durian.R.drawable.ic_expression_1013, "\u767d\u773c"));
        list.add(new BoxClassInfo(1014, com.qk.durian.R.drawable.ic_expression_1014, "\u5410\u4e86"));
        list.add(new BoxClassInfo(1015, com.qk.durian.R.drawable.ic_expression_1015, "\u65e0\u8bed"));
        return list;
    }

    //游戏列表，台球只在开关打开时显示
    public List<BoxClassInfo> getGameList() {
        // Depends on gameSwitch from the last fetchRoomInfo. With switch 1 the ids come out as 6,
        // 4, 1, 3, 2, 5; with any other value there are five entries starting at 4.
        List<BoxClassInfo> list = new ArrayList<>();
        if (gameSwitch == 1) {
            list.add(new BoxClassInfo(6, com.qk.durian.R.drawable.ic_live_game_6_first, "\u53f0\u7403"));
        }
        list.add(new BoxClassInfo(4, com.qk.durian.R.drawable.ic_live_game_4, "\u4eae\u706f"));
        list.add(new BoxClassInfo(1, com.qk.durian.R.drawable.ic_live_game_1, "\u9ab0\u5b50"));
        list.add(new BoxClassInfo(3, com.qk.durian.R.drawable.ic_live_game_3, "\u63b7\u786c\u5e01"));
        list.add(new BoxClassInfo(2, com.qk.durian.R.drawable.ic_live_game_2, "\u731c\u62f3"));
        list.add(new BoxClassInfo(5, com.qk.durian.R.drawable.ic_live_game_5, "\u62bd\u9ea6\u5e8f"));
        return list;
    }

    //台球游戏结果图片
    public void showDice(int result, ImageView view) {
        // Maps results 0 to 6 onto the drawables numbered the same way, for example 3 shows
        // ic_live_game_6_3. Any other value leaves the ImageView's current image in place.
        switch (result) {
            case 0:
                view.setImageResource(com.qk.durian.R.drawable.ic_live_game_6_0);
                break;
            case 1:
                view.setImageResource(com.qk.durian.R.drawable.ic_live_game_6_1);
                break;
            case 2:
                view.setImageResource(com.qk.durian.R.drawable.ic_live_game_6_2);
                break;
            case 3:
                view.setImageResource(com.qk.durian.R.drawable.ic_live_game_6_3);
                break;
            case 4:
                view.setImageResource(com.qk.durian.R.drawable.ic_live_game_6_4);
                break;
            case 5:
                view.setImageResource(com.qk.durian.R.drawable.ic_live_game_6_5);
                break;
            case 6:
                view.setImageResource(com.qk.durian.R.drawable.ic_live_game_6_6);
                break;
            default:
                break;
        }
    }

    //在线用户
    public LiveOnlineUserInfo fetchOnlineUsers() {
        // Same pattern as the other parseResult fetches: null when parsing fails or isOK is false,
        // otherwise the parsed model.
        String data = ServerApi.getUserList(roomId, UserSession.getUid());
        LiveOnlineUserInfo result = ApiClient.parseResult(LiveOnlineUserInfo.class, data, false);
        if (result != null && result.isOK()) {
            return result;
        }
        return null;
    }

    //宝箱列表
    public LiveBoxsInfo getBoxList() {
        // On success it also updates the shared gold balance from the reply, before the model is
        // returned.
        String data = ServerApi.getBoxList(UserSession.getUid());
        LiveBoxsInfo result = ApiClient.parseResult(LiveBoxsInfo.class, data, false);
        if (result != null && result.isOK()) {
            UserSession.gold = result.gold;
            return result;
        }
        return null;
    }

    public NotifyListInfo fetchNotifyList() {
        String data = ServerApi.getNotifyRecord(roomId, UserSession.getUid());
        NotifyListInfo result = ApiClient.parseResult(NotifyListInfo.class, data, false);
        if (result != null && result.isOK()) {
            return result;
        }
        return null;
    }

    public PublicSquareInfo fetchPublicSquare() {
        String data = ServerApi.getSquareContent(UserSession.getUid());
        PublicSquareInfo result = ApiClient.parseResult(PublicSquareInfo.class, data, false);
        if (result != null && result.isOK()) {
            return result;
        }
        return null;
    }

    /**
     * Sends only the user's uid and the code. It does not depend on roomId.
     */
    public boolean submitSquareContent(String code) {
        String data = ServerApi.submitSquareContent(UserSession.getUid(), code);
        return ApiClient.checkRcText(data, true);
    }

    /**
     * 房间操作
     */
    public boolean startGame(int action, int code) {
        // action and code are passed to the room game request as given, and success is whatever
        // checkRcText reports.
        String data = ServerApi.gameAction(roomId, UserSession.getUid(), action, code);
        return ApiClient.checkRcText(data, true);
    }

    public boolean answerSubject(int action, int seatId, int level) {
        // ServerApi.answerSubject takes the user's uid before the room id, unlike most calls in
        // this class.
        String data = ServerApi.answerSubject(UserSession.getUid(), roomId, action, seatId, level);
        return ApiClient.checkRcText(data, true);
    }

    public StateInfo updateHotlineState(boolean muted) {
        // Copies "state" into count, "mute" into flag and "time" into level. A missing "state" or
        // "time" makes getInt throw and the method return null; a missing "mute" just gives false.
        String data = ServerApi.updateHotlineState(roomId, UserSession.getUid(), muted);
        StateInfo baseBean = new StateInfo();
        if (ApiClient.checkRc(baseBean, data, false)) {
            JSONObject json = baseBean.getData();
            try {
                baseBean.count = json.getInt("state");
                baseBean.flag = json.optBoolean("mute");
                baseBean.level = json.getInt("time");
                return baseBean;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 进入房间
     */
    public LiveRoomInfo fetchRoomInfo(long uid, String roomId, boolean isEnter, boolean showHint) {
        // Clears LiveStartState.isStarting and replaces roomInfo before the reply is examined. If
        // checkRc rejects the reply, the new, unfilled roomInfo is still returned rather than
        // null.
        String data = ServerApi.enterLive(uid, UserSession.getUid(), roomId, isEnter);
        LiveStartState.isStarting = false;
        roomInfo = new LiveRoomInfo();
        if (ApiClient.checkRc(roomInfo, data, showHint)) {
            // Null is returned only when a required key is missing: role, wealth_level,
            // charm_level, gold, anchor_name, anchor_head, anchor_online or count. In that case
            // the roomInfo field still holds the partly filled object.
            try {
                JSONObject json = roomInfo.getData();
                roomInfo.liveId = json.optString("title");
                roomInfo.notice = json.optString("notice");
                roomInfo.ownerName = json.optString("cover");
                roomInfo.onlineCount = json.optInt("is_flw");
                roomInfo.pageIndex = json.getInt("role");
                // role is read a second time into the manager field, so isManager and later
                // requests see the new role even if parsing fails further down.
                role = json.getInt("role");
                roomInfo.sortType = json.optInt("suid_type");
                roomInfo.roomType = json.optInt("room_type");
                roomInfo.pageSize = json.getInt("wealth_level");
                roomInfo.totalPages = json.getInt("charm_level");
                // The shared gold balance changes during parsing, so it is updated even when a
                // later required key makes the method return null.
                UserSession.gold = json.getInt("gold");
                roomInfo.searchKey = json.optString("coming");
                roomInfo.openTime = json.optLong("anchor_suid");
                roomInfo.inviteUrl = json.optString("anchor_decoration_url");
                roomInfo.anchorUid = uid;
                roomInfo.anchorName = json.getString("anchor_name");
                roomInfo.closeHint = json.getString("anchor_head");
                roomInfo.replayCount = json.optInt("game");
                roomInfo.countdown = json.optInt("gid");
                roomInfo.replayUrl = json.optString("bg_url");
                roomInfo.popularity = json.optInt("point");
                roomInfo.clipTitle = json.optString("tag");
                roomInfo.clipUrl = json.optString("tag_color");
                roomInfo.clipCount = json.optInt("tag_id");
                roomInfo.roomTitle = json.optString("medal_url");
                roomInfo.isFollowed = json.optBoolean("ban_chat");
                roomInfo.fansCount = json.optInt("game_switch");
                roomInfo.likeCount = json.optInt("box_switch");
                roomInfo.ownerBalance = json.optLong("start_time");
                roomInfo.categoryName = json.optString("pwd");
                roomInfo.bannerTitle = json.optString("android_url");
                roomInfo.bannerStatus = json.optString("bubble_url");
                // Reads the same "game_switch" key as fansCount above, and getGameList depends on
                // it.
                gameSwitch = json.optInt("game_switch");
                // tagList is created only when "rank_heads" has at least one URL. An empty array
                // leaves it unassigned.
                if (json.has("rank_heads")) {
                    JSONArray array = json.getJSONArray("rank_heads");
                    int length = array.length();
                    if (length > 0) {
                        roomInfo.tagList = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            String url = array.getString(i);
                            roomInfo.tagList.add(url);
                        }
                    }
                }
                if (json.has("svga")) {
                    JSONObject svga = json.getJSONObject("svga");
                    roomInfo.roomCover = svga.optString("svga_url");
                    roomInfo.viewers = svga.optInt("fill_type");
                }
                //没有封面时用主播头像
                if (TextUtils.isEmpty(roomInfo.ownerName)) {
                    roomInfo.ownerName = roomInfo.closeHint;
                }
                // Fields from here on are filled only if the earlier required keys were all
                // present.
                roomInfo.closeCode = json.optInt("anchor_gender");
                roomInfo.isReplay = json.getBoolean("anchor_online");
                roomInfo.categoryId = json.getInt("count");
                roomInfo.hostAvatar = json.optString("patron_name");
                roomInfo.currentBubble = json.optString("richest_head");
                roomInfo.pkScore = json.optInt("mode");
                roomInfo.weekRank = json.optInt("shield");
                roomInfo.pkCount = json.optInt("balloon_status");
                roomInfo.commentCount = json.optInt("balloon");
                roomInfo.taskCount = json.optInt("balloon_switch");
                roomInfo.rewardCount = json.optInt("bomb");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return roomInfo;
    }

    /**
     * 获取活动
     */
    public boolean fetchH5Activities() {
        // Reuses roomInfo as the holder for this reply, so getData now returns the activity
        // payload. It returns true whenever checkRc accepts, even if parsing stops partway.
        String data = ServerApi.getActivityList(roomId, UserSession.getUid());
        if (ApiClient.checkRc(roomInfo, data, false)) {
            try {
                JSONObject json = roomInfo.getData();
                if (json.has("h5_activity")) {
                    JSONObject activity = json.getJSONObject("h5_activity");
                    roomInfo.bannerIndex = activity.optInt("id");
                    // "img_url" is required. If it is missing, the catch ends parsing, so the
                    // later banner fields and the activity list keep their old values.
                    roomInfo.bannerUrl = activity.getString("img_url");
                    roomInfo.bannerLink = activity.optString("web_title");
                    roomInfo.bannerIcon = activity.optString("web_url");
                    roomInfo.coverTag = activity.optString("web_jump_name");
                    roomInfo.coverTagType = activity.optString("web_jump_title");
                    roomInfo.coverTagText = activity.optString("web_jump_url");
                    Logger.log(tag, "h5_activity:" + activity.toString());
                }
                if (json.has("activity_list")) {
                    JSONArray array = json.getJSONArray("activity_list");
                    int length = array.length();
                    if (length > 0) {
                        // The activity list is replaced only when the new array has entries. An
                        // empty array keeps the previous list.
                        roomInfo.activities = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = array.getJSONObject(i);
                            LiveActivityListInfo info = new LiveActivityListInfo();
                            info.readJson(object);
                            roomInfo.activities.add(info);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * 获取麦位
     */
    public boolean fetchSeatList() {
        // Builds exactly LiveModeViewFun.seatCount seats, each created with its index. With 8
        // seats and a 6-entry list, slots 0 to 5 are filled, getJSONObject(6) throws, the catch
        // swallows it, slots 6 and 7 stay null and the method still returns true.
        String data = ServerApi.getSeatList(roomId, UserSession.getUid());
        if (ApiClient.checkRc(roomInfo, data, false)) {
            try {
                JSONObject json = roomInfo.getData();
                JSONArray list = json.getJSONArray("seat_list");
                // A new seat array replaces the old one before any seat is read, so a parse
                // failure never leaves seats from the previous fetch.
                roomInfo.seats = new SeatUser[LiveModeViewFun.seatCount];
                for (int i = 0; i < LiveModeViewFun.seatCount; i++) {
                    JSONObject object = list.getJSONObject(i);
                    SeatUser seatUser = new SeatUser(i);
                    seatUser.readJson(object);
                    roomInfo.seats[i] = seatUser;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    public boolean fetchBlindInfo() {
        String data = ServerApi.getBlindInfo(roomId, UserSession.getUid());
        // Uses the same holder and returns true whenever checkRc accepts the reply. Each nested
        // object is read only when its key is present, and a parse error keeps the fields set so
        // far.
        if (ApiClient.checkRc(roomInfo, data, false)) {
            try {
                JSONObject json = roomInfo.getData();
                roomInfo.isLocked = json.optBoolean("if_blind");
                roomInfo.levelValue = json.optInt("blind_state");
                roomInfo.isMuted = json.optBoolean("is_last");
                roomInfo.maxMicCount = json.optInt("subject_id");
                if (json.has("subject_info")) {
                    JSONObject object = json.getJSONObject("subject_info");
                    roomInfo.hostInfo = new QuizQuestion(object);
                }
                if (json.has("score_info")) {
                    JSONObject object = json.getJSONObject("score_info");
                    roomInfo.richInfo = new ScoreOptions(object);
                }
                if (json.has("host_man")) {
                    JSONObject object = json.getJSONObject("host_man");
                    // Overwrites the hostAvatar that fetchRoomInfo filled from "patron_name", so
                    // whichever of the two ran last decides the value.
                    roomInfo.hostAvatar = object.optString("head");
                    roomInfo.hostName = object.optString("nick_name");
                    roomInfo.hostUid = object.optLong("uid");
                    roomInfo.streamState = object.optInt("gender");
                    roomInfo.hostFrame = object.optString("decoration_url");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    public boolean getAccompanyInfo() {
        String data = ServerApi.getAccompanyInfo(roomId, UserSession.getUid());
        // Only opt getters are used, so missing keys become 0 or empty text instead of errors. It
        // returns true whenever checkRc accepts.
        if (ApiClient.checkRc(roomInfo, data, false)) {
            try {
                JSONObject json = roomInfo.getData();
                roomInfo.bannerType = json.optInt("mike_status");
                roomInfo.followCount = json.optInt("small_love");
                roomInfo.shareCount = json.optInt("big_love");
                roomInfo.giftCount = json.optInt("mike_type");
                roomInfo.rankValue = json.optInt("time");
                roomInfo.micStatus = json.optInt("lemon_count");
                roomInfo.pkStatus = json.optInt("custom");
                roomInfo.pkSubtitle = json.optString("topic");
                roomInfo.pkTitle = json.optString("label");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * 退出直播间
     */
    public boolean exitLive(long uid, boolean check) {
        // check is forwarded as the second checkRc argument. leaveLiveRooms passes false.
        // Streaming stops only when the server accepts the exit, and finished is updated at the
        // same moment.
        String data = ServerApi.exitLive(uid, UserSession.getUid());
        BaseResponse baseBean = new BaseResponse();
        if (ApiClient.checkRc(baseBean, data, check)) {
            finished = baseBean.getData().optBoolean("is_finish");
            LiveAgoraEngine.stopPush();
            return true;
        }
        return false;
    }

    //获取系统消息
    public String getSystemMsg() {
        // Unlike the other parseResult fetches, there is no isOK check. Any parsed reply returns
        // its msg, and a parse failure returns null.
        String data = ServerApi.getSystemMsg(roomId, UserSession.getUid());
        LiveRankInfo result = ApiClient.parseResult(LiveRankInfo.class, data, true);
        if (result == null) {
            return null;
        }
        return result.msg;
    }

    /**
     * 麦位操作
     *
     * @param uid    用户Id
     * @param seatId 麦位ID
     */
    public boolean sendSeatRequest(long uid, int seatId, int actionType, int reason) {
        // The target uid, seat id, action type and reason are all sent as given for the current
        // room. The result is whatever checkRcText reports.
        String data = ServerApi.userAction(roomId, UserSession.getUid(), uid, seatId, actionType, reason);
        return ApiClient.checkRcText(data, true);
    }

    /**
     * 抱麦
     *
     * @param uid    用户Id
     * @param seatId 麦位ID
     */
    public boolean sendSeatOrder(long uid, int seatId, long time) {
        // Same request as sendPointOrder, but uses the stored roomId instead of an explicit room
        // id.
        String data = ServerApi.anchorAction(roomId, UserSession.getUid(), uid, seatId, time);
        return ApiClient.checkRcText(data, true);
    }

    //抱麦
    public boolean sendPointOrder(long rid, long uid, int seatId, long time) {
        // Lets the caller name a room other than roomId.
        String data = ServerApi.anchorAction(rid, UserSession.getUid(), uid, seatId, time);
        return ApiClient.checkRcText(data, true);
    }

    public int getSeatOrder(long uid, int seatId, long time) {
        // Sends the same request as sendSeatOrder, so each call acts again. It returns seat_order
        // only when it is positive; a failed reply or a seat_order of 0 gives -1.
        String data = ServerApi.anchorAction(roomId, UserSession.getUid(), uid, seatId, time);
        LiveRankInfo result = ApiClient.parseResult(LiveRankInfo.class, data, true);
        if (result != null && result.seat_order > 0) {
            return result.seat_order;
        }
        return -1;
    }

    public boolean sendSeatCancel(long uid, int seatId, long time) {
        // Same arguments as sendSeatOrder but goes through ServerApi.managerAction.
        String data = ServerApi.managerAction(roomId, UserSession.getUid(), uid, seatId, time);
        return ApiClient.checkRcText(data, true);
    }

    public int getCancelSeatOrder(long uid, int seatId, long time) {
        // Repeats the managerAction request and returns seat_order using the same rule: a positive
        // value, otherwise -1.
        String data = ServerApi.managerAction(roomId, UserSession.getUid(), uid, seatId, time);
        LiveRankInfo result = ApiClient.parseResult(LiveRankInfo.class, data, true);
        if (result != null && result.seat_order > 0) {
            return result.seat_order;
        }
        return -1;
    }

    public boolean superLiveAction(long uid, int seatId, String time, int action) {
        // Here time is a String, while the other seat actions take a long.
        String data = ServerApi.superLiveAction(roomId, UserSession.getUid(), uid, seatId, time, action);
        return ApiClient.checkRcText(data, true);
    }

    public boolean thanks(long otherId, long currentId) {
        // Both ids come from the caller, so neither roomId nor the logged-in uid is used.
        String data = ServerApi.thanks(otherId, currentId);
        return ApiClient.checkRcText(data, true);
    }

    //根据关键字查询直播间uid，失败返回0
    public long fetchRoomUid(String key) {
        // Also returns 0 when the request succeeds but "room_uid" is missing, because optLong
        // defaults to 0.
        String data = ServerApi.getRandomLive(key, roomId);
        if (ApiClient.checkRcText(data, true)) {
            return ApiClient.parseData(data).optLong("room_uid");
        }
        return 0;
    }

    /**
     * 获取心动值
     *
     * @param uid 当前用户Id
     */
    public int liveHeartbeat(long uid, int time) {
        // Returns "hbi" from the reply. A rejected reply or a missing "hbi" both give the fallback
        // 10, so callers cannot tell them apart.
        String data = ServerApi.liveHeartbeat(uid, UserSession.getUid(), time);
        BaseResponse baseBean = new BaseResponse();
        if (ApiClient.checkRc(baseBean, data, false)) {
            try {
                JSONObject json = baseBean.getData();
                return json.getInt("hbi");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 10;
    }

    /**
     * 获取大富豪列表
     */
    public UserInfo getRichestInfo() {
        // Only needs the room id. A rejected reply or a readData failure both return null.
        String data = ServerApi.getRichestInfo(roomId);
        UserInfo userInfo = new UserInfo();
        if (ApiClient.checkRc(userInfo, data, true)) {
            try {
                // Unlike getRoomInfo, a readData failure here returns null.
                userInfo.readData();
                return userInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public RoomInfo getRoomInfo() {
        // Returns the model even when readData throws, so a reply that passed checkRc can still
        // give a partly read RoomInfo.
        String data = ServerApi.getRoomInfo(roomId, UserSession.getUid());
        RoomInfo info = new RoomInfo();
        if (ApiClient.checkRc(info, data, false)) {
            try {
                info.readData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return info;
        }
        return null;
    }

    /**
     * 获取排行榜列表
     *
     * @param page 页码
     */
    public LiveRankInfo fetchRankList(int type, int page) {
        // Marks empty pages for the caller. A null or zero-length list gives setNoDate(true), and
        // one or more items give false. A failed parse or a reply that is not OK returns null.
        String data = ServerApi.getLiveRankList(roomId, type, page);
        LiveRankInfo result = ApiClient.parseResult(LiveRankInfo.class, data, false);
        if (result != null && result.isOK()) {
            if (result.list != null && result.list.size() > 0) {
                result.setNoDate(false);
            } else {
                result.setNoDate(true);
            }
            return result;
        }
        return null;
    }

    public List<String> getQuickNotice(int action) {
        // Returns null both for a failed request and for an empty "list". A missing "list" throws
        // and also gives null.
        String data = ServerApi.getQuickNotice(UserSession.getUid(), action);
        BaseResponse bean = new BaseResponse();
        if (ApiClient.checkRc(bean, data, true)) {
            try {
                JSONObject json = bean.getData();
                JSONArray array = json.getJSONArray("list");
                int length = array.length();
                if (length > 0) {
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        list.add(array.getString(i));
                    }
                    return list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //获取礼物类型列表
    public ApiResultList<GiftItem> getGiftList(int type) {
        // Sends lastSyncTime with every request. Only type 0 replies replace it and the updated
        // flag; other types reuse the stored time.
        String data = ServerApi.getLiveGiftList(roomId, UserSession.getUid(), type, lastSyncTime);
        ApiResultList<GiftItem> result = new ApiResultList<>();
        if (ApiClient.checkRc(result, data, true)) {
            JSONObject json = result.getData();
            try {
                // "gold" and "list" are required; if either is missing, the whole result is
                // discarded and null is returned.
                UserSession.gold = json.getInt("gold");
                if (type == 0) {
                    updated = json.optBoolean("is_update");
                    lastSyncTime = json.optLong("tms");
                }
                JSONArray array = json.getJSONArray("list");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.getJSONObject(i);
                    GiftItem gift = new GiftItem();
                    gift.parseDetail(object);
                    result.add(gift);
                    // "free_num" is removed only after the item has parsed it, so the JSON text
                    // stored with setDataStr lacks that key while the parsed GiftItem objects keep
                    // it.
                    object.remove("free_num");
                }
                result.setDataStr(array.toString());
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public BaseResponse liveGive(String giftId, int type, int count, boolean isBatch, int seatNum, long toUid, boolean showId) {
        // Always returns the response object, whether or not checkRc accepted it, so callers must
        // check it themselves. Gold changes only on success.
        String data = ServerApi.liveGive(roomId, UserSession.getUid(), giftId, type, count, isBatch, seatNum, toUid, showId);
        BaseResponse result = new BaseResponse();
        if (ApiClient.checkRc(result, data, true)) {
            JSONObject json = result.getData();
            try {
                UserSession.gold = json.getInt("gold");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 开宝箱
     *
     * @param num 数量
     * @return 宝箱物品列表
     */
    public List<RewardInfo> liveOpenBox(int index, int num) {
        // On success it refreshes gold and returns one RewardInfo per "list" entry. A missing
        // "gold" or "list", or a bad entry, returns null even though the request went through.
        String data = ServerApi.liveOpenBox(roomId, UserSession.getUid(), index, num);
        BaseResponse baseBean = new BaseResponse();
        if (ApiClient.checkRc(baseBean, data, true)) {
            JSONObject json = baseBean.getData();
            try {
                UserSession.gold = json.getInt("gold");
                JSONArray array = json.getJSONArray("list");
                List<RewardInfo> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    RewardInfo info = new RewardInfo(array.getJSONObject(i));
                    list.add(info);
                }
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean modifyRoomPass(String text) {
        // Sends the new password text for the current room as given.
        String data = ServerApi.modifyRoomPass(roomId, UserSession.getUid(), text);
        return ApiClient.checkRcText(data, true);
    }

    public LiveBlindJoidInfo blindJoin(int state) {
        // Here the user's uid comes before the room id, and null is returned unless the parsed
        // reply is OK.
        String data = ServerApi.blindJoin(UserSession.getUid(), roomId, state);
        LiveBlindJoidInfo result = ApiClient.parseResult(LiveBlindJoidInfo.class, data, true);
        if (result != null && result.isOK()) {
            return result;
        }
        return null;
    }

    public boolean blindOper(int objectId, int levelId) {
        String data = ServerApi.blindOper(UserSession.getUid(), roomId, objectId, levelId);
        return ApiClient.checkRcText(data, true);
    }

    /**
     * @param otherId 其他人Id
     */
    public boolean blindUpMike(long otherId) {
        String data = ServerApi.blindUpMike(UserSession.getUid(), roomId, otherId);
        return ApiClient.checkRcText(data, true);
    }

    public boolean updateRoomTopic(String info, String wechat, int state) {
        // Sends both text values and the state for the current room, with the user's uid first.
        String data = ServerApi.updateRoomTopic(UserSession.getUid(), roomId, info, wechat, state);
        return ApiClient.checkRcText(data, true);
    }

    public boolean changeRoomMode(int muted) {
        // The int parameter is passed to changeRoomMode as given.
        String data = ServerApi.changeRoomMode(roomId, UserSession.getUid(), muted);
        return ApiClient.checkRcText(data, true);
    }

    /**
     * 直播间结束信息
     *
     * @param roomId 直播间id
     */
    public LiveFinishInfo fetchFinishInfo(long roomId) {
        // The roomId parameter hides the field, so the request is for the given room, not the
        // stored one.
        String data = ServerApi.getFinishLiveInfo(roomId, UserSession.getUid());
        LiveFinishInfo result = ApiClient.parseResult(LiveFinishInfo.class, data, true);
        if (result != null && result.isOK()) {
            return result;
        }
        return null;
    }

    public boolean doShieldOper(int type) {
        String data = ServerApi.doShieldOper(roomId, UserSession.getUid(), type);
        return ApiClient.checkRcText(data, true);
    }

    public boolean useLiveBackground(int state) {
        // Only the room id and state are sent, without the user's uid.
        String data = ServerApi.useLiveBackground(roomId, state);
        return ApiClient.checkRcText(data, true);
    }

    public boolean setBalloonOpen(int state) {
        String data = ServerApi.balloonSwitch(roomId, UserSession.getUid(), state);
        return ApiClient.checkRcText(data, true);
    }

    public boolean agreeProtocol() {
        // The only request here that depends on neither room nor state fields.
        String data = ServerApi.agreeProtocol(UserSession.getUid());
        return ApiClient.checkRcText(data, true);
    }

    public boolean clickLemon() {
        String data = ServerApi.clickLemon(UserSession.getUid(), roomId);
        return ApiClient.checkRcText(data, true);
    }

    public boolean clickSmallLove() {
        String data = ServerApi.clickSmallLove(UserSession.getUid(), roomId);
        // cpClicked is taken from the parsed reply before success is checked, so a failed request
        // can also change it.
        JSONObject object = ApiClient.parseData(data);
        cpClicked = object.optBoolean("cp_click");
        return ApiClient.checkRcText(data, true);
    }

    public LiveGetInfo fetchLiveInfo() {
        // Sends only the user's uid and does not depend on roomId.
        String data = ServerApi.getLiveInfo(UserSession.getUid());
        LiveGetInfo result = ApiClient.parseResult(LiveGetInfo.class, data, true);
        if (result != null && result.isOK()) {
            return result;
        }
        return null;
    }

    //直播间内的背景列表
    public LiveBackGrounds fetchBackgrounds() {
        String data = ServerApi.getLiveBackgrounds(roomId);
        LiveBackGrounds result = ApiClient.parseResult(LiveBackGrounds.class, data, true);
        if (result != null && result.isOK()) {
            return result;
        }
        return null;
    }

    public MagicInfo getMagicInfo() {
        String data = ServerApi.getMagicList(roomId, UserSession.getUid());
        MagicInfo result = ApiClient.parseResult(MagicInfo.class, data, true);
        if (result != null && result.isOK()) {
            return result;
        }
        return null;
    }

    public BaseResponse giveMagic(String giftId, int number, int whoCanSee) {
        // Same pattern as liveGive: the response is always returned and gold is refreshed only
        // when checkRc accepts.
        String data = ServerApi.giveMagic(roomId, UserSession.getUid(), giftId, number, whoCanSee);
        BaseResponse result = new BaseResponse();
        if (ApiClient.checkRc(result, data, true)) {
            JSONObject json = result.getData();
            try {
                UserSession.gold = json.getInt("gold");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public BaseResponse openShell(String giftId, int number) {
        // Same pattern as giveMagic: the caller must check the returned response, and gold changes
        // only on success.
        String data = ServerApi.openShell(roomId, UserSession.getUid(), giftId, number);
        BaseResponse result = new BaseResponse();
        if (ApiClient.checkRc(result, data, true)) {
            JSONObject json = result.getData();
            try {
                UserSession.gold = json.getInt("gold");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
