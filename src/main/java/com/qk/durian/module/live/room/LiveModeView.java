/*
 * Base screen for a live voice room: an abstract RelativeLayout that bindActivity attaches to a
 * LiveRoomActivity, giving it a Handler whose messages go to handleMessage2 and a chat-bar
 * listener that routes send, game, text and event actions. Room entry runs through the
 * ChatListener2 callbacks: onSendResult joins the voice channel, onJoinResult calls loadRoomInfo,
 * and a valid room triggers showRoomRefresh, which loads the seat list and only then runs
 * initViews and refreshHeader. Incoming chat goes through addMessage, which filters messages,
 * sends entry messages to a one-at-a-time effect queue, trims the list and chooses between
 * auto-scroll and the new-message indicator. The flags alive and visible are read across the
 * class: exitRoomWithMessage clears them and tears the room down, and runOnUi uses alive to drop
 * UI work queued before the exit. Subclasses fill in the abstract refresh, seat, message and
 * gift-effect hooks.
 */
package com.qk.durian.module.live.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.BoxClassInfo;
import com.qk.durian.gson.LiveBlindJoidInfo;
import com.qk.durian.gson.LiveBoxsInfo;
import com.qk.durian.module.me.ChargeActivity;
import com.qk.durian.module.me.ProfileActivity;
import com.qk.durian.view.InterceptRecyclerView;
import com.qk.durian.view.LiveVolumView;
import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ThreadPool;
import unnamed.DensityUtil;
import unnamed.ScreenHelper;
import unnamed.ApiResultList;
import unnamed.MessageCounter;
import unnamed.AppConfig2;
import unnamed.UserSession;
import unnamed.ChoiceListener;
import unnamed.BooleanCallback;
import unnamed.AppConfig;
import unnamed.LoadTask;
import unnamed.GiftItem;
import unnamed.RewardInfo;
import unnamed.OrderResult;
import unnamed.GiftSendRequest;
import unnamed.LiveRoomInfo;
import unnamed.LiveRoomManager;
import unnamed.ChatListener2;
import unnamed.ChatMessage2;
import unnamed.LiveFunMsgAdapter;
import unnamed.SeatUser;
import unnamed.DoneCallback;
import unnamed.GiftEffectController;
import unnamed.MicController;
import unnamed.LiveAgoraEngine;
import unnamed.MessageDialog;
import unnamed.EventListener;
import unnamed.MessageManager;
import unnamed.VoiceState;
import unnamed.Logger;
import unnamed.ToastUtil;
import unnamed.ChatUtils;
import unnamed.KeyboardUtils;
import unnamed.ImageLoader;
import unnamed.BannerManager;
import unnamed.BoxPagerController;
import unnamed.GiftBoxHolder;
import unnamed.DialogFactory;
import unnamed.CustomDialog;
import unnamed.ConfirmDialog;

/**
 * Implements ChatListener2, so the room connection callbacks (send, join, leave, clear, kick,
 * mute, status, removed message) land here. Subclasses supply the abstract view-refresh and
 * message hooks.
 */
public abstract class LiveModeView extends RelativeLayout implements ChatListener2 {
    /**
     * Static, so it is shared by every instance; it starts at -100 and bindActivity puts it back
     * to -100 on each bind.
     */
    public static int lastSeatIndex = -100;

    public LiveRoomActivity activity;

    /**
     * Taken from activity.anchorUid in bindActivity; used as the room key for exitLive,
     * fetchRoomInfo, fetchMessageHistory and sendLiveChat.
     */
    public long roomId;
    /**
     * Copied from the static LiveRoomActivity.roomKey in bindActivity and passed with roomId to
     * fetchRoomInfo.
     */
    protected String roomCode;

    protected TextView onlineNumberView;
    /**
     * refreshOnlineCount writes UserSession.gold into this view and skips the write while it is
     * null; no method in this class assigns it.
     */
    protected TextView counterView;
    /**
     * Same object as activity.liveHandler once bindActivity has run; exitRoomWithMessage removes
     * all of its pending callbacks and messages.
     */
    public Handler handler;
    protected final String tag = getClass().getSimpleName();
    protected boolean initialized;
    /**
     * Set to true in loadRoomInfo once a room with status OK and a non-empty anchor name has been
     * stored.
     */
    protected boolean roomLoaded;
    public boolean isCreator;
    /**
     * Copied from roomInfo.isFollowed when the room loads.
     */
    protected boolean isRecorded;
    /**
     * Cleared by exitRoomWithMessage and set again by bindActivity; runOnUi reads it to decide
     * whether a queued task still runs.
     */
    public boolean alive = true;
    /**
     * False while paused or after leaving the room. While false, addMessage skips the gift-effect
     * check, and drainEnterEffects and enqueueEffect throw away their queued effects instead of
     * playing them.
     */
    public boolean visible = true;
    /**
     * Records that onPauseUi was the one that cleared visible, so onResumeUi turns visible back on
     * only in that case.
     */
    protected boolean pausedFlag;
    /**
     * Chooses the mic-tip text, hides the success toast in onKickResult, and together with ready
     * makes onLeaveResult republish the local stream after a reconnect.
     */
    protected boolean micOnlyMode;
    /**
     * The mic state last applied with success by setCallMic; a failed open or close leaves it as
     * it was.
     */
    protected boolean micEnabled;
    /**
     * Toggled by toggleMic; syncMicState reports it to the server (request 3 when true, 4 when
     * false).
     */
    protected boolean speakerOn;
    /**
     * Keeps syncMicState to one server request in flight; cleared on the worker thread after the
     * request returns.
     */
    protected boolean syncing;
    /**
     * Reset to false by bindActivity; syncMicState sends nothing while it is false.
     */
    protected boolean ready;
    /**
     * Set while openGiftBox is loading the box list, so repeated taps do not start a second load.
     */
    protected boolean boxOpening;
    /**
     * Set while a game request runs and cleared in onFinish whatever the result, so playGame
     * ignores taps in between.
     */
    public boolean gameBusy;
    /**
     * When set, addMessage turns a message's itemLevel 3 into 4.
     */
    public boolean mutedFlag;
    /**
     * Set for the length of one liveOpenBox request so buyBox cannot start a second purchase in
     * parallel.
     */
    protected boolean buyingBox;
    /**
     * For an offline closeRoom, the server exit call is made only when this is set;
     * exitRoomWithMessage clears it.
     */
    public boolean recoverEnabled;
    public boolean adminMode;
    protected boolean blocked;
    /**
     * Time of the last successful playGame request; the next one is refused for 5000 ms after it.
     */
    public long lastGameTime;
    /**
     * Time of the last accepted toggleMic call; a call within 100 ms of it is refused.
     */
    protected long lastClickTime;
    protected long serverNow;
    protected int seatIndex;
    /**
     * Ban length sent with superLiveAction: 0 while the quick-notice list loads, 1 when the dialog
     * opens, then 1, 3, -1 or 7 depending on the chosen duration box.
     */
    private int superLevel;
    /**
     * Replaced by loadRoomInfo on a worker thread. initViews, isSelf and addMessage read it
     * without a null test, so they rely on a loaded room; isSpecialRoom and isOfficialStaff test
     * for null themselves.
     */
    public LiveRoomInfo roomInfo;
    /**
     * Gift messages that addMessage sets aside when the effect player reports shouldSkipQueue and
     * AppConfig2.isChangeCloseEnabled() is false.
     */
    protected List<ChatMessage2> pendingMessages;
    /**
     * Last positive volume per uid, used by updateVolume to hold the wave for one silent tick; a
     * fresh map is made in bindActivity.
     */
    protected Map<Long, Integer> volumeMap;
    /**
     * Entry messages that carry a giftUnit, played one at a time by drainEnterEffects under
     * giftGate.
     */
    protected List<ChatMessage2> enterEffectQueue;
    /**
     * All-room gift effects waiting to play; enqueueEffect creates the list on first use.
     */
    protected List<ChatMessage2> effectQueue;
    public String serverNote = null;
    protected List<ChatMessage2> giftQueue;
    protected List<ChatMessage2> chatMessages;
    /**
     * Filled on a worker thread from api.fetchMessageHistory(roomId) during bindActivity, so it
     * may still be unset right after the bind returns.
     */
    protected List<ChatMessage2> onlineUsers;

    /**
     * True while an all-room gift animation started by enqueueEffect is running; its done callback
     * clears it and plays the next one.
     */
    protected boolean effectPending;
    /**
     * Set by the chat list's scroll listener when the last row is visible after a scroll state
     * change.
     */
    protected boolean atBottom;
    /**
     * Chat history that addMessage appends to and trims; the scroll listener and scrollToBottom
     * treat its last index as the bottom row of chatRecycler.
     */
    protected List<ChatMessage2> messageList;
    protected List<ChatMessage2> pendingList;
    /**
     * True while the user sits at the bottom of the chat; when false, messages from others light
     * up newMsgView instead of moving the list.
     */
    protected boolean autoScroll = true;
    protected InterceptRecyclerView chatRecycler;
    protected LinearLayoutManager chatLayoutManager;
    public View exerciseView;
    protected View newMsgView;
    protected View liveMessageView;
    /**
     * Passed to applyGroup by showSeatMenu together with seatIndex.
     */
    protected GiftSendRequest seatGroup;
    protected LiveFunMsgAdapter chatAdapter;
    public View cpView;
    public View seatLine2View;
    public View platoonView, waiPlatoonView,platoonMessageView;
    protected Dialog dialog = null;
    /**
     * Entry messages without a giftUnit go to the effect player only when itemIndex is at least
     * this value (16 by default).
     */
    public int minEnterLevel = 16;
    /**
     * Reset to null on every bindActivity.
     */
    protected ApiResultList<GiftItem> pendingCache = null;
    protected GiftBoxHolder giftBoxHolder = null;
    protected ImageView effectView;
    protected GiftEffectController effectPlayer;
    protected BannerManager bannerView;
    protected CustomDialog liveDialog;
    /**
     * A new dialog is made on each openGiftBox call; buyBox cancels it if it is still showing.
     */
    private CustomDialog boxDialog;
    /**
     * Makes bindActivity create the Handler once per view; later binds keep the first handler in
     * the handler field.
     */
    private boolean handlerInited = false;
    /**
     * Lock for the gift-effect queue that the subclass drains in drainGiftEffects;
     * resetEffectGate(true) releases it.
     */
    protected AtomicBoolean effectGate = new AtomicBoolean(false);
    /**
     * Lock for enterEffectQueue: compareAndSet in drainEnterEffects lets one entry effect start at
     * a time, and it is released when the queue is empty, the view is hidden, or an effect
     * finishes.
     */
    private AtomicBoolean giftGate = new AtomicBoolean(false);
    protected LiveRoomManager api = LiveRoomManager.getInstance();

    public LiveModeView(Context context) {
        super(context);
    }

    public LiveModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the room UI after the room info and seat list are loaded (called from
     * showRoomRefresh), so roomInfo must already be set. Calling it again re-binds the views and
     * listeners but keeps an existing BannerManager.
     */
    protected void initViews() {
        // Resets the shared self-speaking detection that updateVolume maintains, so a new room
        // starts counting from zero.
        ChatUtils.selfSpeaking = 0;
        ChatUtils.speakCheckCount = 0;
        cpView = findViewById(R.id.v_live_cp);
        platoonView = findViewById(R.id.v_platoon);
        waiPlatoonView = findViewById(R.id.v_wai_platoon);
        platoonMessageView = findViewById(R.id.v_platoon_message);
        exerciseView = findViewById(R.id.v_exercise);
        // pkScore 4 shows the cp and outer platoon views and sets ChatUtils.topOffset to 40; any
        // other value hides both and sets it to 0.
        if (roomInfo.pkScore == 4) {
            ChatUtils.topOffset=40;
            waiPlatoonView.setVisibility(VISIBLE);
            cpView.setVisibility(VISIBLE);
        } else {
            cpView.setVisibility(GONE);
            waiPlatoonView.setVisibility(GONE);
            ChatUtils.topOffset=0;
        }
        effectView = findViewById(R.id.iv_bg_effect);
        effectView.setVisibility(GONE);
        platoonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBlindJoinDialog();
            }
        });
        // Subclass hook, run before the chat list is built and before the online-number view is
        // looked up.
        initExtra();
        onlineNumberView = findViewById(R.id.tv_online_number);
        seatLine2View = findViewById(R.id.v_seat_line_2);
        initList();
        initChatClick();
        SimpleDraweeView bv = findViewById(R.id.v_box);
        // likeCount 1 shows the box entry, whose click opens the box list through openGiftBox; any
        // other value hides it.
        if (roomInfo.likeCount == 1) {
            bv.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(bv, "https://cdn.voiceroom.example/img/files1/2019/11/1/13/7144130315292347916.png");
            bv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    openGiftBox();
                }
            });
        } else {
            bv.setVisibility(View.GONE);
        }
        liveMessageView = findViewById(R.id.v_live_message);
        findViewById(R.id.v_message).setOnClickListener(new OnClickListener() {//进入系统消息页面
            @Override
            public void onClick(View v) {
                MessageDialog messageDialog=new MessageDialog();
                // The singleton's close listener is replaced each time the message dialog opens,
                // so closing the dialog refreshes the unread badge.
                LiveRoomManager.getInstance().setCloseListener(new LiveRoomManager.CloseListener() {
                    @Override
                    public void onClose() {
                        refreshMessageBadge();
                    }
                });
                messageDialog.show(activity.getSupportFragmentManager(),"123");

            }
        });
        // Created only once, so rerunning initViews keeps the same banner manager.
        if (bannerView == null) {
            bannerView = new BannerManager(activity, (RelativeLayout) findViewById(R.id.v_banner));
        }
        refreshMessageBadge();
        // Replaces any earlier callback on the shared MessageManager; events may arrive off the
        // main thread, so the badge update is posted to the UI thread. exitRoomWithMessage sets
        // this callback back to null.
        MessageManager.getInstance().secondaryCallback=new EventListener() {
            @Override
            public void onEvent(int event, String rc) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessageBadge();
                    }
                });
            }
        };
    }
/**
 * Loads blind-join data with api.blindJoin(0) in the background; on a non-null result it hides the
 * platoon message badge and opens the platoon dialog, telling it whether the current user is the
 * room host. A null result does nothing.
 */
public void showBlindJoinDialog(){
    new LoadTask(activity, false) {
        @Override
        public Object doInBackground() {

            return api.blindJoin(0);
        }

        @Override
        public void onPostExecute(View view, Object result) {
            LiveBlindJoidInfo liveBlindJoidInfo = (LiveBlindJoidInfo) result;
            if (liveBlindJoidInfo != null) {
                platoonMessageView.setVisibility(GONE);
                DialogFactory.createPlatoonDialog(activity, roomInfo.hostUid == UserSession.getUid(), liveBlindJoidInfo.join_order, liveBlindJoidInfo.join_list).show();
            }
        }
    };
    }
    /**
     * Sets up the vertical chat list and the new-message button; addMessage and scrollToBottom
     * rely on chatRecycler, chatLayoutManager and chatAdapter made here.
     */
    protected void initList() {
        chatRecycler = findViewById(R.id.rcv_list);
        chatLayoutManager = new LinearLayoutManager(activity);
        chatLayoutManager.setOrientation(RecyclerView.VERTICAL);
        chatRecycler.setLayoutManager(chatLayoutManager);
        chatAdapter = new LiveFunMsgAdapter(activity, this);
        chatRecycler.setAdapter(chatAdapter);
        chatRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Runs on each scroll state change: with 50 messages and row 49 visible,
                // auto-scroll turns on and the indicator hides; with row 45 as the last visible
                // row, auto-scroll turns off and later messages show the indicator.
                if (chatLayoutManager.findLastVisibleItemPosition() == messageList.size() - 1) {
                    atBottom = true;
                    autoScroll = true;
                    setNewMsgVisible(false);
                } else {
                    atBottom = false;
                    autoScroll = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
        // Tapping the new-message button jumps to the newest row at once (delay 0).
        newMsgView = findViewById(R.id.v_new_msg);
        newMsgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom(0);
            }
        });
        newMsgView.setVisibility(GONE);
    }

    /**
     * The chat tap area goes through sendChat, which blocks official staff before asking the title
     * bar for chat mode.
     */
    protected void initChatClick() {
        findViewById(R.id.v_chat_click).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChat();
            }
        });
    }

    /**
     * Empty by default; subclasses add their own views here during initViews.
     */
    protected void initExtra() {
    }

    /**
     * Synchronized start of a mini game. A call less than 5000 ms after the last success shows a
     * wait toast; for example, a success at 10000 ms refuses a call at 13000 ms and allows one at
     * 15001 ms. lastGameTime moves only on success, so a failed request does not start the wait.
     */
    private synchronized void playGame(final int gameId) {
        if (System.currentTimeMillis() - lastGameTime < 5000) {
            ToastUtil.show("请稍后再发哦~");
            return;
        }
        if (gameBusy) {
            return;
        }
        gameBusy = true;
        new LoadTask(activity, false, "游戏中...") {
            @Override
            public Object doInBackground() {
                return api.startGame(gameId, 1);
            }

            @Override
            public void onPostExecute(View view, Object result) {
                if ((boolean) result) {
                    lastGameTime = System.currentTimeMillis();
                    // After a successful game, asks the title bar for mode 2, the same request
                    // onPauseUi makes.
                    notifyTitleState();
                }
            }

            @Override
            public void onFinish(View view) {
                gameBusy = false;
            }
        };
    }

    /**
     * Asks the title bar listener for mode 1; nothing happens when no listener is set.
     */
    protected void sendChatPrompt() {
        if (titleBackListener != null) {
            titleBackListener.onModeRequested(1);
        }
    }

    protected void notifyTitleState() {
        if (titleBackListener != null) {
            titleBackListener.onModeRequested(2);
        }
    }

    /**
     * Shows the message dot when MessageCounter reports unread messages; before initViews has
     * found the view it does nothing.
     */
    public void refreshMessageBadge() {
        if (liveMessageView != null) {
            liveMessageView.setVisibility(MessageCounter.getUnreadCount() > 0 ? VISIBLE : GONE);
        }
    }

    protected void postEmpty() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Shows the user's gold balance from UserSession.gold in counterView on the UI thread;
     * openGiftBox calls it after the box list loads.
     */
    protected void refreshOnlineCount() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (counterView != null) {
                    try {
                        counterView.setText(Integer.toString(UserSession.gold));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Drives a seat's volume wave from MicController levels. Trace for one uid: level 30 stores 30
     * and waves; the next silent tick reads 30, stores -2 and keeps waving; the next reads -2,
     * stores 0 and stops. For the current user every call counts toward ChatUtils.speakCheckCount;
     * the 21st call resets it and selfSpeaking, and any positive level sets selfSpeaking to 1
     * again.
     */
    protected void updateVolume(LiveVolumView volView, long uid) {
        int volLevel = 0;
        if (uid > 0) {
            volLevel = MicController.getVolume(uid);
            if (volLevel > 0) {
                volumeMap.put(uid, volLevel);
            } else if (volumeMap.containsKey(uid)) {
                // a silent tick keeps the last level once, then marks it as spent
                try {
                    volLevel = volumeMap.get(uid);
                    if (volLevel <= 0) {
                        volumeMap.put(uid, 0);
                    } else {
                        volumeMap.put(uid, -2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs for the current user even when uid is 0 or less, in which case volLevel stays 0.
        if (uid == UserSession.getUid()) {
            ChatUtils.speakCheckCount++;
            if (ChatUtils.speakCheckCount > 20) {
                ChatUtils.speakCheckCount = 0;
                ChatUtils.selfSpeaking = 0;
            }
            if (volLevel > 0) {
                ChatUtils.selfSpeaking = 1;
            }
        }
        if (volLevel > 0) {
            volView.startWave();
        } else {
            volView.stopWave();
        }
    }

    /**
     * A busy mic shows the busy icon; an idle muted mic shows the mute icon; an idle unmuted mic
     * has no background.
     */
    protected void updateMicIcon(View view, boolean on, boolean mute) {
        if (on) {
            view.setBackgroundResource(R.drawable.ic_live_mic_busy);
        } else {
            if (mute) {
                view.setBackgroundResource(R.drawable.ic_live_mic_mute);
            } else {
                view.setBackground(null);
            }
        }
    }

    /**
     * Opens the profile screen with uid and name as the "uid" and "name" extras.
     */
    protected void openProfile(long uid, String name) {
        Intent i = new Intent(activity, ProfileActivity.class);
        i.putExtra("uid", uid);
        i.putExtra("name", name);
        activity.startActivity(i);
    }

    /**
     * Sends plain text to the current room through MessageManager; any exception is printed and
     * the text is dropped.
     */
    protected void sendTextMessage(String content) {
        try {
            MessageManager.getInstance().sendLiveChat(roomId, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the indicator and, when more than one message exists, turns auto-scroll on and moves
     * to the last row. With a delay the position is read when the posted task runs, so messages
     * added meanwhile are included; bindActivity passes 300 for the send action.
     */
    protected void scrollToBottom(int delay) {
        try {
            setNewMsgVisible(false);
            if (chatRecycler != null && chatAdapter != null && messageList.size() > 1) {
                autoScroll = true;
                if (delay > 0) {
                    chatRecycler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                chatLayoutManager.scrollToPositionWithOffset(messageList.size() - 1, 0);
                            } catch (Exception e) {
                            }
                        }
                    }, delay);
                } else {
                    chatLayoutManager.scrollToPositionWithOffset(messageList.size() - 1, 0);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Synchronized entry point for each chat message. Entry messages (type 5) go to the
     * entry-effect path and never reach the list. Type 4 messages with displayFlag 2 and no text
     * are dropped, and type 4 messages with createTime -3 are dropped while
     * ChatUtils.hideSystemNotice is set. The rest are prepared, appended and shown.
     */
    protected synchronized void addMessage(ChatMessage2 msg) {
        // An entry message with comboIndex above 0 also updates roomInfo.categoryId.
        if (msg.messageType == 5 && msg.comboIndex > 0) {
            roomInfo.categoryId = msg.comboIndex;
        }
        if (msg.messageType == 5) {
            enqueueEnterEffect(msg);
            return;
        }
        if (msg.messageType == 4 && msg.displayFlag == 2
                && TextUtils.isEmpty(msg.messageText)) {
            return;
        }
        if (msg.messageType == 4 && ChatUtils.hideSystemNotice && msg.createTime == -3) {
            return;
        }
        boolean giftLoad = false;
        // Only gift messages of type 1 or 16 that arrive while visible are checked by the effect
        // player; a skipped one is kept in pendingMessages and the gift queue is drained without
        // releasing its lock.
        if ((msg.messageType == 1 && visible) || (msg.messageType == 16 && visible)) {
            giftLoad = effectPlayer.shouldSkipQueue(msg);
            if (giftLoad && !AppConfig2.isChangeCloseEnabled()) {
                pendingMessages.add(msg);
                resetEffectGate(false);
            }
        }
        msg.prepare();
        // Runs after prepare, so the mapping of itemLevel 3 to 4 also covers a level set
        // during parsing.
        if (mutedFlag && msg.itemLevel == 3) {
            msg.itemLevel = 4;
        }
        if (msg.messageType != 5) {
            messageList.add(msg);
        }
        // The list is refreshed and moved to the bottom unless all of these hold: auto-scroll is
        // off, msg.serverTime differs from the current user's uid, and the list has at most 500
        // rows. In that case only the indicator shows and the list keeps growing untrimmed.
        if (!(!autoScroll && msg.serverTime != UserSession.getUid() && messageList.size() <= 500)) {
            System.out.println("%%%%%%%%%%%%cccc%%" +autoScroll);

            // Trims only in this branch: at 301 rows the 81 oldest are removed, leaving 220. While
            // the user reads older rows the list can reach 501, which sends the next message here
            // and trims it.
            if (messageList.size() > 300) {
                while (messageList.size() > 220) {
                    messageList.remove(0);
                }
            }
            chatAdapter.notifyDataSetChanged();
            if (autoScroll) {
                if (giftLoad) {
                    chatLayoutManager.scrollToPositionWithOffset(messageList.size() - 1, 0);
                } else {
                    chatLayoutManager.scrollToPositionWithOffset(messageList.size() - 1, 0);
                }
            } else {
                // Reached when auto-scroll was off but the message comes from the current user or
                // the list passed 500 rows; the view snaps back to the bottom and auto-scroll
                // turns on.
                autoScroll = true;
                setNewMsgVisible(false);
                chatLayoutManager.scrollToPositionWithOffset(messageList.size() - 1, 0);
            }
        }else{
            System.out.println("%%%%%%%%%%%%%%"+autoScroll);
            if (!autoScroll) {
                setNewMsgVisible(true);

            }
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shown once: the AppConfig2 flag is set before the dialog opens. micOnlyMode picks whether
     * the tip points to the bottom-left mic button or to tapping one's own avatar.
     */
    protected void showMicTip() {
        if (!AppConfig2.isMicTipShown()) {
            AppConfig2.setMicTipShown();
            String text;
            if (!micOnlyMode) {
                text = "点击屏幕左下方麦克风按钮可开/关麦克风";
            } else {
                text = "点击自己头像，可开/关麦克风。";
            }
            ConfirmDialog tip = new ConfirmDialog(activity, false,
                    null, text, "好的");
            tip.show();
        }
    }

    /**
     * Applies the mic state only when it differs from micEnabled or must is true. A failed open or
     * close just shows a toast and keeps micEnabled. Closing the mic also stops background music
     * if a track is playing and sets VoiceState.playing to false.
     */
    public void setCallMic(boolean on, boolean must) {
        Logger.log(tag, "setCallMic : " + micEnabled + " to " + on + (must ? " must" : ""));
        if (micEnabled != on || must) {
            if (on) {
                if (MicController.openMic()) {
                    micEnabled = true;
                    ToastUtil.show("已打开麦克风");
                } else {
                    ToastUtil.show("打开麦克风失败，请重新进入房间");
                }
            } else {
                if (MicController.closeMic()) {
                    if (VoiceState.currentMusic != null && VoiceState.playing) {
                        VoiceState.playing = !VoiceState.playing;
                        LiveAgoraEngine.stopMusic();
                    }
                    micEnabled = false;
                    ToastUtil.show("已关闭麦克风");
                } else {
                    ToastUtil.show("关闭麦克风失败，请重新进入房间");
                }
            }
        }
    }

    /**
     * Returns the first seat whose uid matches; null when roomInfo.seats is null, no seat matches,
     * or the scan throws.
     */
    protected SeatUser findSeatUser(long uid) {
        if (roomInfo.seats != null) {
            try {
                for (SeatUser media : roomInfo.seats) {
                    if (media.uid == uid) {
                        return media;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sends speakerOn to the server on a worker thread. The value is captured first, and after the
     * request the method calls itself if speakerOn has changed meanwhile: turning it on then off
     * during the request sends 3 and then 4. While ready is false nothing is sent.
     */
    protected synchronized void syncMicState() {
        if (ready && !syncing) {
            syncing = true;
            final boolean expect = speakerOn;
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    api.sendSeatRequest(0, expect ? 3 : 4, 0, 0);
                    syncing = false;
                    if (speakerOn != expect) {
                        syncMicState();
                    }
                }
            });
        }
    }

    /**
     * Sets the state to 0 at once, then on a worker thread tries exitLive up to twice: always for
     * a normal close, and for an offline close only when recoverEnabled is set. The room is then
     * torn down; the callback is queued after alive went false, so runOnUi still runs it.
     */
    public void closeRoom(final BooleanCallback callback, final boolean offline) {
        api.updateState(0);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (!offline) {
                    if (!api.exitLive(roomId, false)) {
                        api.exitLive(roomId, false);
                    }
                } else {
                    if (recoverEnabled) {
                        if (!api.exitLive(roomId, false)) {
                            api.exitLive(roomId, false);
                        }
                    }
                }
                exitRoomWithMessage("直播间已关闭");
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * True only when roomInfo is loaded and pageIndex is 3.
     */
    protected boolean isSpecialRoom() {
        return roomInfo != null && roomInfo.pageIndex == 3;
    }

    /**
     * True only when roomInfo is loaded and pageIndex is 1; sendChat refuses text chat in that
     * case.
     */
    protected boolean isOfficialStaff() {
        return roomInfo != null && roomInfo.pageIndex == 1;
    }

    /**
     * True when uid equals roomInfo.anchorUid; roomInfo must be loaded.
     */
    public boolean isSelf(long uid) {
        return uid == roomInfo.anchorUid;
    }

    /**
     * True when some seat has this uid; false when there are no seats, none match, or the scan
     * throws.
     */
    protected boolean isOnMic(long uid) {
        try {
            if (roomInfo.seats != null) {
                for (SeatUser media : roomInfo.seats) {
                    if (media.uid == uid) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The parameter shadows the visible field; only newMsgView changes here.
     */
    protected void setNewMsgVisible(boolean visible) {
        if (newMsgView != null) {
            newMsgView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * needLock true releases giftGate before trying the next entry effect; false only tries, which
     * starts nothing if an effect is already running.
     */
    protected void resetGate(boolean needLock) {
        if (needLock) {
            giftGate.set(false);
        }
        drainEnterEffects();
    }

    /**
     * Plays one entry effect at a time: for a queue [A, B] the gate is taken and A is removed; A's
     * done callback calls resetGate(true), which releases the gate and starts B; after B the empty
     * queue releases the gate.
     */
    protected void drainEnterEffects() {
        if (giftGate.compareAndSet(false, true)) {
            if (!visible) {
                enterEffectQueue.clear();
                giftGate.set(false);
                return;
            }
            if (enterEffectQueue.size() == 0) {
                giftGate.set(false);
                return;
            }
            ChatMessage2 msg = enterEffectQueue.remove(0);
            if (effectPlayer != null) {
                effectPlayer.showEnterEffect(msg, new DoneCallback() {
                    @Override
                    public void onDone(boolean success) {
                        resetGate(true);
                    }
                }, findViewById(R.id.v_enter_effect_svga));
            }
        }
    }

    /**
     * Messages with a giftUnit use the local queue; others go to the effect player's own queue
     * only at itemIndex minEnterLevel or above, so with the default 16 an itemIndex of 15 shows no
     * effect.
     */
    protected void enqueueEnterEffect(ChatMessage2 msg) {
        if (!TextUtils.isEmpty(msg.giftUnit)) {
            enterEffectQueue.add(msg);
            drainEnterEffects();
        } else if (msg.itemIndex >= minEnterLevel) {
            effectPlayer.enqueueEnterEffect(msg);
        }
    }

    /**
     * Asks the server to change the room mode in the background behind a progress message; the
     * result is not used here.
     */
    public void switchMode(final int target) {
        new LoadTask(activity, "模式切换中...") {
            @Override
            public Object doInBackground() {
                return api.changeRoomMode(target);
            }

            @Override
            public void onPostExecute(View view, Object result) {

            }
        };
    }

    /**
     * Only message type 77 plays an effect: after 1000 ms effectView slides for 1500 ms from one
     * parent width right to one left while Y runs from -(0.7 × screen height + 77 dp) to 0.7 ×
     * screen height - 77 dp. With a 2000 px screen and 77 dp = 231 px, Y goes from -1631 to 1169.
     */
    public void playGiftAnim(int msgType, ChatMessage2 statData) {
        if (msgType == 77) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    int MaxGiftLength = DensityUtil.dp(77);
                    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
                            Animation.RELATIVE_TO_PARENT, -1f,
                            Animation.ABSOLUTE, -DensityUtil.screenHeight * 0.7f - MaxGiftLength,
                            Animation.ABSOLUTE, DensityUtil.screenHeight * 0.7f - MaxGiftLength);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The image is set when the animation starts and cleared when it ends,
                            // so the view holds it only while moving.
                            ImageLoader.setImageRes(effectView, R.drawable.ic_live_bg_effect_gift_77);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            effectView.setVisibility(View.GONE);
                            ImageLoader.clear(effectView);

                        }
                    });
                    animation.setDuration(1500);
                    animation.setInterpolator(new LinearInterpolator());
                    effectView.setVisibility(View.VISIBLE);
                    effectView.startAnimation(animation);

                }
            }, 1000);
        }
    }

    /**
     * Synchronized and guarded by boxOpening, so one box-list load runs at a time. The dialog is
     * created before loading; a non-empty list fills it through BoxPagerController, where picking
     * a box buys one and closes the dialog, and an empty list shows a network error toast.
     */
    protected synchronized void openGiftBox() {
        if (boxOpening) {
            return;
        }
        boxOpening = true;
        boxDialog=DialogFactory.createChangePublicDialog(activity);
        new LoadTask(activity, false) {
            @Override
            public Object doInBackground() {
                return api.getBoxList();
            }

            @Override
            public void onPostExecute(View view, Object result) {
                LiveBoxsInfo rsp = (LiveBoxsInfo) result;
                // Cleared before the list is checked, so the box list can be opened again whether
                // or not it loaded.
                boxOpening = false;
                refreshOnlineCount();
                if (rsp.list != null && rsp.list.size() > 0) {
                    new BoxPagerController(activity, boxDialog, rsp.list, 1, new BoxPagerController.BoxSelectListener() {
                        @Override
                        public void onBoxSelected(BoxClassInfo box) {
                            buyBox(box, 1);
                            boxDialog.cancel();
                        }
                    });
                    boxDialog.show();
                } else {
                    ToastUtil.show("网络异常，获取果盒数据失败");
                }
            }
        };
    }

    /**
     * Same pattern as resetGate, but for effectGate, draining through the subclass's
     * drainGiftEffects.
     */
    protected void resetEffectGate(boolean needLock) {
        if (needLock) {
            effectGate.set(false);
        }
        drainGiftEffects();
    }

    /**
     * Synchronized queue for all-room gift effects; passing null only tries to play the next one,
     * which is how the done callback continues the queue. Nothing starts while one is pending, and
     * a hidden view empties the queue.
     */
    protected synchronized void enqueueEffect(ChatMessage2 msg) {
        if (effectQueue == null) {
            effectQueue = new ArrayList<>();
        }
        if (msg != null) {
            effectQueue.add(msg);
        }

        if (effectQueue.size() == 0) {
            return;
        }
        if (effectPending) {
            return;
        }

        if (!visible) {
            effectQueue.clear();
            return;
        }
        effectPending = true;
        ChatMessage2 eff = effectQueue.remove(0);
        try {
            effectPlayer.showAllRoomGift(eff, new DoneCallback() {
                @Override
                public void onDone(boolean success) {
                    effectPending = false;
                    enqueueEffect(null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            effectPending = false;
        }
    }

    /**
     * Repeat count -1 is Animation.INFINITE, so the bob runs until the view's animation is
     * cleared; fill-after is off, so the view returns to its place when it stops.
     */
    public void setAnimFirst(View view) {
        // 向上移动2dp,向下移动2dp 重复
        float y = DensityUtil.dp(2);
        Animation anim = new TranslateAnimation(0f, 0f, -y, y);
        anim.setDuration(1000);
        anim.setRepeatCount(-1);
        anim.setFillAfter(false);
        anim.setRepeatMode(TranslateAnimation.REVERSE);
        view.startAnimation(anim);
    }

    /**
     * Admin action dialog. It shows a loading state, resets superLevel and reportReason, fetches
     * quick-notice lines for type on a worker thread, then builds the dialog on the UI thread.
     * solveReport 1 to 4 picks the title, and 4 also shows the reason boxes and hides the
     * quick-notice list. level and microTag show or hide the level row and the duration row.
     */
    protected void showSuperEditDialog(final int type, final long uid, final String hint, final boolean level,
                                       final String action, final int solveReport, final boolean microTag) {
        showDialogInActivity(null, null, false);
        superLevel = 0;
        reportReason = "";
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final List<String> items = api.getQuickNotice(type);
                stopProgress();
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Default duration when no duration box is picked.
                        superLevel = 1;
                        final CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_live_super_edit);
                        // Order matches the superLevel values set below: positions 0, 1, 2 and 3
                        // give 1, 3, -1 and 7.
                        final int[] idsIV = new int[]{R.id.iv_feng1, R.id.iv_feng3, R.id.iv_feng_all, R.id.iv_feng7};
                        final CheckBox[] ivs = new CheckBox[idsIV.length];
                        final int[] cbId = new int[]{R.id.cb_all_room1, R.id.cb_all_room2, R.id.cb_all_room3};
                        final CheckBox[] allRoomCheckbox = new CheckBox[cbId.length];
                        final View allRoomView = (View) dialog.findViewById(R.id.v_all_room);//全平台禁言
                        final TextView titleTxt = (TextView) dialog.findViewById(R.id.tv_super_title);
                        LinearLayout promoLV = (LinearLayout) dialog.findViewById(R.id.v_prompt);
                        switch (solveReport) {
                            case 1:
                                titleTxt.setText("警告");
                                break;
                            case 2:
                                titleTxt.setText("封号");
                                break;
                            case 3:
                                titleTxt.setText("封房间");
                                break;
                            case 4:
                                titleTxt.setText("您对此用户全平台禁言的原因");
                                allRoomView.setVisibility(View.VISIBLE);
                                promoLV.setVisibility(View.GONE);
                                break;
                        }
                        // The reason boxes act as one choice: a click unchecks the others,
                        // checking sets reportReason to the reason text, and unchecking clears it.
                        for (int i = 0; i < allRoomCheckbox.length; i++) {
                            allRoomCheckbox[i] = (CheckBox) dialog.findViewById(cbId[i]);
                            final int finalI = i;
                            allRoomCheckbox[i].setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    for (int a = 0; a < allRoomCheckbox.length; a++) {
                                        if (v.getId() == cbId[a]) {//给其中一个封
                                            if (allRoomCheckbox[a].isChecked()) {
                                                allRoomCheckbox[a].setChecked(true);
                                                if (finalI == 0) {//广告
                                                    reportReason = "广告";
                                                } else if (finalI == 1) {//色情
                                                    reportReason = "色情";
                                                } else if (finalI == 2) {//政治
                                                    reportReason = "政治敏感";
                                                }
                                            } else {
                                                allRoomCheckbox[a].setChecked(false);
                                                reportReason = "";
                                            }
                                        } else {//其他的取消
                                            allRoomCheckbox[a].setChecked(false);
                                        }
                                    }
                                }
                            });
                        }
                        // Duration boxes also act as one choice: each click unchecks all, rechecks
                        // the tapped one and sets superLevel from its position.
                        for (int i = 0; i < ivs.length; i++) {
                            ivs[i] = (CheckBox) dialog.findViewById(idsIV[i]);
                            final int finalI = i;
                            ivs[i].setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    for (int a = 0; a < ivs.length; a++) {
                                        ivs[a].setChecked(false);
                                        if (v.getId() == idsIV[a]) {//给其中一个封
                                            ivs[a].setChecked(true);
                                            if (finalI == 0) {
                                                superLevel = 1;
                                            } else if (finalI == 1) {
                                                superLevel = 3;
                                            } else if (finalI == 2) {//永久
                                                superLevel = -1;
                                            } else if (finalI == 3) {
                                                superLevel = 7;
                                            }
                                        }
                                    }
                                }
                            });
                        }
                        dialog.findViewById(R.id.v_cancel).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                        final TextView[] tvs = new TextView[]{
                                (TextView) dialog.findViewById(R.id.tv_level_0),
                                (TextView) dialog.findViewById(R.id.tv_level_1),
                                (TextView) dialog.findViewById(R.id.tv_level_2)
                        };
                        // The level labels only change selection and text colour (black for the
                        // chosen one, grey for the others).
                        for (int i = 0; i < tvs.length; i++) {
                            final int finalI = i;
                            tvs[finalI].setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    for (int a = 0; a < tvs.length; a++) {
                                        tvs[a].setSelected(a == finalI);
                                        tvs[a].setTextColor(a == finalI ? Color.BLACK : 0xFF999999);
                                    }
                                }
                            });
                        }
                        final EditText text = (EditText) dialog.findViewById(R.id.et_content);
                        text.setText("");
                        text.setHint(hint);
                        dialog.findViewById(R.id.v_level).setVisibility(level ? VISIBLE : GONE);
                        dialog.findViewById(R.id.v_is_feng).setVisibility(microTag ? VISIBLE : GONE);
                        promoLV.removeAllViews();
                        // Each quick-notice line becomes a tappable row that copies its text into
                        // the input; a 1 dp divider goes between rows but not after the last.
                        if (items != null) {
                            int len = items.size();
                            if (len > 0) {
                                for (int i = 0; i < len; i++) {
                                    TextView tv = new TextView(activity);
                                    tv.setTextColor(0xFF000000);
                                    tv.setTextSize(16);
                                    tv.setText(items.get(i));
                                    tv.setMaxLines(2);
                                    tv.setPadding(DensityUtil.dp(10), DensityUtil.dp(10),
                                            DensityUtil.dp(10), DensityUtil.dp(10));
                                    promoLV.addView(tv, new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    if (i != len - 1) {
                                        TextView divider = new TextView(activity);
                                        divider.setBackgroundColor(Color.parseColor("#e5e5e5"));
                                        promoLV.addView(divider, new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp(1)));
                                    }
                                    final String report = items.get(i);
                                    tv.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            text.setText(report);
                                        }
                                    });
                                }
                            }
                        }
                        // The keyboard opens when the dialog shows and closes when it is
                        // cancelled, including the cancel after OK.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                KeyboardUtils.hideKeyboard(text);
                            }
                        });
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                KeyboardUtils.showKeyboard(text);
                            }
                        });
                        TextView tvOK = (TextView) dialog.findViewById(R.id.tv_ok);
                        tvOK.setText(action);
                        tvOK.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final String content = text.getText().toString();
                                if (level) {
                                    for (int i = 0; i < tvs.length; i++) {
                                        if (tvs[i].isSelected()) {
                                            break;
                                        }
                                    }
                                }
                                dialog.cancel();
                                showDialogInActivity(null, "正在" + action + "...", false);
                                ThreadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The reason box text is put before the typed text, for
                                        // example "广告" followed by "spam" sends "广告spam". A
                                        // success toast shows only when the call returns true, and
                                        // the loading state is hidden either way.
                                        if (api.superLiveAction(uid, solveReport, reportReason + content, superLevel)) {
                                            ToastUtil.show(action + "成功");
                                        }
                                        stopProgress();
                                    }
                                });
                            }
                        });
                        dialog.show();
                    }
                });
            }
        });
    }

    /**
     * Instance field shared by the reason boxes and the OK handler of showSuperEditDialog; reset
     * to "" each time that dialog is requested.
     */
    private String reportReason = "";

    /**
     * Refuses uid 0 with a toast. Otherwise it offers four report reasons and sends seat request
     * type 5 with the callback's idx value plus one as the reason code on a worker thread, hiding
     * the loading state afterwards.
     */
    protected void onClickReport(final long uid) {
        if (uid == 0) {
            ToastUtil.show("无举报对象");
            return;
        }
        DialogFactory.showOptions(activity, Arrays.asList("色情内容",
                "政治敏感", "节目质量差", "广告"
        ), new ChoiceListener() {
            @Override
            public void onChoice(int index, int idx) {
                showDialogInActivity(null, "正在举报...", false);
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (api.sendSeatRequest(uid, 5, idx + 1, 0)) {
                            ToastUtil.show("举报成功");
                        }
                        stopSpinner();
                    }
                });
            }
        });
    }

    /**
     * Accepts every message by default; subclasses may override it to filter.
     */
    public boolean canShowMessage(ChatMessage2 msg) {
        return true;
    }

    /**
     * Synchronized; calls within 100 ms of the last accepted one are refused. Each accepted call
     * flips speakerOn and the seat's busy flag, updates the icon, and opens the local mic only
     * when speakerOn became false and the seat is not muted, otherwise closes it, then reports the
     * new state to the server.
     */
    protected synchronized void toggleMic(SeatUser user, final View micView, final ImageView muteView) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 100) {
            ToastUtil.show("操作过快，请稍后重试");
            return;
        }
        lastClickTime = now;
        speakerOn = !speakerOn;
        user.busy = speakerOn;
        refreshSeatStatus();
        updateMicIcon(micView, speakerOn, user.mute);
        if (!speakerOn && !user.mute) {
            setCallMic(true, false);
        } else {
            setCallMic(false, false);
        }
        syncMicState();
    }

    protected abstract void refreshHeader();

    protected abstract void refreshSeats();

    protected abstract void refreshGiftPanel();

    protected abstract void refreshSeatStatus();

    protected abstract void refreshBottomBar();

    /**
     * Called by showSeatMenu with seatGroup and seatIndex.
     */
    protected abstract void applyGroup(GiftSendRequest panels, int giftId, boolean visible);

    /**
     * onMessageRemoved calls this with a null user.
     */
    protected abstract void handleUserMessage(SeatUser user, ChatMessage2 msg);

    /**
     * onClear calls this on a worker thread and catches anything it throws.
     */
    protected abstract void applyRoomInfo(LiveRoomInfo info);

    protected abstract void setAnchorMic(boolean on);

    /**
     * Official staff rooms (pageIndex 1) cannot send text; everyone else gets the chat-mode
     * request to the title bar.
     */
    protected void sendChat() {
        if (isOfficialStaff()) {
            ToastUtil.show("官方人员禁止发送文字聊天");
            return;
        }
        sendChatPrompt();
    }

    /**
     * Opens the seat panel group for the current seat index.
     */
    protected void showSeatMenu() {
        applyGroup(seatGroup, seatIndex, true);
    }

    /**
     * Synchronized purchase of count boxes. It ignores a call during a purchase, with a null box
     * or with count 0 or less, and opens the top-up screen when gold is short: price 100 and count
     * 10 need 1000 gold. A null reward list shows nothing, and an empty one shows a no-prize
     * toast.
     */
    public synchronized void buyBox(final BoxClassInfo box, final int count) {
        if (buyingBox || box == null || count <= 0) {
            return;
        }

        if (UserSession.gold < box.price * count) {
            startActivityOf(ChargeActivity.class);
            return;
        }
        if (boxDialog != null && boxDialog.isShowing()) {
            boxDialog.cancel();
        }
        buyingBox = true;
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final List<RewardInfo> list = api.liveOpenBox(box.id, count);
                if (list != null) {
                    final int len = list.size();
                    if(len == 0){
                        ToastUtil.show("未获得奖品");
                    }else {
                        // The reward dialog is built on the room handler; its buttons buy 10 more,
                        // buy 1 more, or go back to the box list.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                final CustomDialog dialog = new CustomDialog(activity, false, R.layout.dialog_live_box_reward_10);
                                dialog.requestNoTitle();
                                final View v10 = dialog.findViewById(R.id.v_live_box10);
                                final View v1 = dialog.findViewById(R.id.v_live_box1);
                                dialog.findViewById(R.id.v_prompt_10).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                        buyBox(box, 10);
                                    }
                                });
                                dialog.findViewById(R.id.v_prompt_1).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                        buyBox(box, 1);
                                    }
                                });
                                dialog.findViewById(R.id.v_box_other).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                        openGiftBox();
                                    }
                                });
                                // One reward uses the single-item layout; otherwise rewards fill
                                // the ten-slot layout in order.
                                if (len == 1) {
                                    v1.setVisibility(View.VISIBLE);
                                    v10.setVisibility(View.GONE);
                                    SimpleDraweeView iv = dialog.findViewById(R.id.iv_reward);
                                    ImageLoader.loadImage(iv, list.get(0).rewardUrl);
                                    ((TextView) dialog.findViewById(R.id.tv_reward)).setText(list.get(0).rewardName);
                                } else {
                                    v1.setVisibility(View.GONE);
                                    v10.setVisibility(View.VISIBLE);
                                    int[] ivIds = new int[]{R.id.iv_reward_1, R.id.iv_reward_2, R.id.iv_reward_3,
                                            R.id.iv_reward_4, R.id.iv_reward_5, R.id.iv_reward_6, R.id.iv_reward_7,
                                            R.id.iv_reward_8, R.id.iv_reward_9, R.id.iv_reward_10
                                    };
                                    int[] tvIds = new int[]{R.id.tv_reward_1, R.id.tv_reward_2, R.id.tv_reward_3,
                                            R.id.tv_reward_4, R.id.tv_reward_5, R.id.tv_reward_6, R.id.tv_reward_7,
                                            R.id.tv_reward_8, R.id.tv_reward_9, R.id.tv_reward_10
                                    };
                                    for (int i = 0; i < len; i++) {
                                        RewardInfo reward = list.get(i);
                                        SimpleDraweeView iv = dialog.findViewById(ivIds[i]);
                                        ImageLoader.loadImage(iv, reward.rewardUrl);
                                        ((TextView) dialog.findViewById(tvIds[i])).setText(reward.rewardName);
                                    }
                                }
                                dialog.show();
                                scrollToBottom(0);
                            }
                        });
                    }
                }
                // Cleared on the worker right after the request, before the posted dialog appears,
                // so its buy-again buttons can start a new purchase.
                buyingBox = false;
            }
        });
    }

    /**
     * After a successful send the voice channel is joined with argument 2; a failure leaves the
     * room with the server text, or a default connection-failure message when there is none.
     */
    @Override
    public void onSendResult(boolean success, final String reTxt) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    MicController.joinChannel(2);
                } else {
                    exitRoomWithMessage(TextUtils.isEmpty(reTxt) ? "连接房间失败，请稍后重试" : reTxt);
                }
            }
        });
    }

    /**
     * Success loads the room info and passes the server text on to show as a notice once the room
     * is valid; failure leaves with that text, or a default that differs for a room creator and a
     * visitor.
     */
    @Override
    public void onJoinResult(boolean success, final String reMsg) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    loadRoomInfo(reMsg);
                    activity.hideLoading();
                } else {
                    if (TextUtils.isEmpty(reMsg)) {
                        exitRoomWithMessage(isCreator ? "创建房间失败，请稍后重试"
                                : "进入房间失败，请稍后重试");
                    } else {
                        exitRoomWithMessage(reMsg);
                    }
                }
            }
        });
    }

    /**
     * Handles the reconnect result. On success it sets state 1 and, for a visitor on mic
     * (micOnlyMode or ready), reopens the mic when micEnabled is set and republishes the user's
     * stream. On failure it offers a retry through MicController.reconnect or leaving the room.
     */
    @Override
    public void onLeaveResult(boolean success, final String reMsg) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    api.updateState(1);
                    if (!isCreator) {
                        if (micOnlyMode || ready) {
                            if (micEnabled) {
                                MicController.openMic();
                            }
                            MicController.startPublish(UserSession.getUid());
                        }
                    }
                    ToastUtil.show(TextUtils.isEmpty(reMsg) ? "断线重连成功" : reMsg);
                    stopProgress();
                } else {
                    stopProgress();
                    new ConfirmDialog(activity, false, null,
                            "断线重连失败，是否退出房间？", "尝试重连", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MicController.reconnect();
                        }
                    }, "退出房间", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitRoomWithMessage("房间已退出");
                        }
                    }, true).show();

                }
            }
        });
    }

    /**
     * Refetches room info on a worker thread and tries a second time only when the first returns
     * null. Code -1001 (room banned) or -1002 (kicked) leaves the room; any other error, or two
     * null results, skips the refresh. Otherwise applyRoomInfo runs on this worker thread and the
     * loading state is hidden.
     */
    @Override
    public void onClear() {
        Logger.log(tag, "onRecoverLive start");
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                boolean refresh = true;
                LiveRoomInfo info = api.fetchRoomInfo(roomId, roomCode, false, false);
                if (info != null) {
                    if (!info.isOK()) {
                        if (info.getRC() == -1001) {
                            exitRoomWithMessage("房间已被封禁");
                            Logger.log(tag, "exit : onRecoverLive 房间已被封禁");
                        } else if (info.getRC() == -1002) {
                            exitRoomWithMessage("你已被踢出房间");
                            Logger.log(tag, "exit : onRecoverLive 已被踢出房间");
                        }
                        refresh = false;
                    }
                } else {
                    info = api.fetchRoomInfo(roomId, roomCode, false, false);
                    if (info != null) {
                        if (!info.isOK()) {
                            if (info.getRC() == -1001) {
                                exitRoomWithMessage("房间已被封禁");
                                Logger.log(tag, "exit : onRecoverLive 房间已被封禁");
                            } else if (info.getRC() == -1002) {
                                exitRoomWithMessage("你已被踢出房间");
                                Logger.log(tag, "exit : onRecoverLive 已被踢出房间");
                            }
                            refresh = false;
                        }
                    } else {
                        refresh = false;
                    }
                }
                if (refresh) {
                    try {
                        applyRoomInfo(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stopProgress();
                }
            }
        });
    }

    /**
     * On success re-applies the current mic state with must set, so the mic is opened or closed
     * even if micEnabled already matches; the success toast is skipped in micOnlyMode.
     */
    @Override
    public void onKickResult(boolean success, final String msg) {
        if (success) {
            if (!micOnlyMode) {
                ToastUtil.show("上麦成功");
            }
            setCallMic(micEnabled, true);
        } else {
            ToastUtil.show("上麦失败 " + msg);
        }
    }

    @Override
    public void onMuteResult(boolean success, final String reMsg) {
        if (success) {
          ToastUtil.show("已下麦");
        } else {
            ToastUtil.show("下麦失败 " + reMsg);
        }
    }

    /**
     * Status -1001 leaves the room; other status values are ignored here.
     */
    @Override
    public void onStatusChanged(int status) {
        if (status == -1001) {
            exitRoomWithMessage("你已离开房间");
        }
    }

    @Override
    public void onMessageRemoved(ChatMessage2 msg) {
        handleUserMessage(null, msg);
    }

    /**
     * Synchronized teardown. Flags and MessageManager hooks are cleared on the calling thread
     * first, so alive is already false when the UI part is queued and runOnUi therefore still runs
     * it. The UI part drops pending handler work, leaves the voice channel, releases screen and
     * effect resources, shows rm as a toast unless it is empty or "1", and finishes the activity.
     */
    public synchronized void exitRoomWithMessage(final String rm) {
        visible = false;
        alive = false;
        recoverEnabled = false;
        MessageManager.getInstance().currentRoomUid = 0;
        MessageManager.getInstance().roomEventListener = null;
        MessageManager.getInstance().secondaryCallback = null;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacksAndMessages(null);
                MicController.leaveChannel();
                ScreenHelper.releaseAll(true);
                ScreenHelper.reset();
                // Guarded because a second exit finds effectPlayer already released and set to
                // null.
                if (effectPlayer != null) {
                    effectPlayer.release();
                    effectPlayer = null;
                }
                stopProgress();
                if (!TextUtils.isEmpty(rm) && !"1".equals(rm)) {
                    Toast.makeText(activity.getApplication(), rm, Toast.LENGTH_LONG).show();
                }
                activity.leaveRoom(rm);
                activity.finish();
                Logger.log(tag, "exit : 正常退出房间");
            }
        });
    }

    /**
     * Receives every message of the activity's liveHandler; the wrapper in bindActivity prints any
     * exception it throws.
     */
    protected abstract void handleMessage2(Message msg);

    /**
     * Brings visible back only after a pause made by onPauseUi, then refreshes the gold text, the
     * chat position and the unread badge.
     */
    protected void onResumeUi() {
        if (pausedFlag) {
            pausedFlag = false;
            visible = true;
        }
        refreshOnlineCount();
        scrollToBottom(0);
        refreshMessageBadge();
    }

    /**
     * Hides the view for effect purposes and remembers that the pause did it, then asks the title
     * bar for mode 2.
     */
    protected void onPauseUi() {
        if (visible) {
            pausedFlag = true;
            visible = false;
        }
        notifyTitleState();
    }

    /**
     * Shows the activity's loading state; any exception, such as one from a missing activity, is
     * ignored.
     */
    public void showDialogInActivity(String title, String msg, boolean cancelable) {
        try {
            activity.showLoading(title, msg, cancelable);
        } catch (Exception e) {
        }
    }

    /**
     * Same effect as stopProgress: hides the activity's loading state and ignores failures.
     */
    public void stopSpinner() {
        try {
            activity.hideLoading();
        } catch (Exception e) {

        }
    }

    public void stopProgress() {
        try {
            activity.hideLoading();
        } catch (Exception e) {

        }
    }

    /** A task handed on while in the room does not run once the room was left before it got its turn. */
    public void runOnUi(final Runnable task) {
        // alive is captured when the task is posted. Posted and run while in the room, it runs;
        // posted in the room but run after leaving, it is skipped; posted after leaving, it runs,
        // which lets the exit teardown and closeRoom's callback execute. Failures from
        // runOnUiThread are ignored.
        final boolean inRoom = alive;
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (alive || !inRoom) {
                        task.run();
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Current time from the navigator, falling back to AppConfig.currentTime() if that call
     * throws.
     */
    public long getSysTms() {
        try {
            return unnamed.Navigator.nowMillis();
        } catch (Exception e) {
            return AppConfig.currentTime();

        }
    }

    /**
     * Starts an activity by class; failures are ignored, so a missing activity just does nothing.
     */
    public void startActivityOf(Class<?> c) {
        try {
            activity.startActivity(new Intent(activity, c));
        } catch (Exception e) {

        }
    }

    public void startIntent(Intent i) {
        try {
            activity.startActivity(i);
        } catch (Exception e) {

        }
    }

    public void startIntentForResult(Intent i, int requestCode) {
        try {
            activity.startActivityForResult(i, requestCode);
        } catch (Exception e) {

        }
    }

    /**
     * Callbacks to the title bar. This class calls onModeRequested with 1 from sendChatPrompt and
     * 2 from notifyTitleState, and onRoomLoaded after a valid room loads.
     */
    public interface TitleBackListener {
        public void onBackPressed();

        public void onDismiss(int originMode);

        public void onPageReset();

        public void onCodeChanged(int success);

        public void onResult(boolean isSuccess, String message);

        public void onRoomLoaded(LiveRoomInfo roomInfo);

        public void onItemSelected(int position, int viewCode);

        public void onTabChanged(int tabId);

        public void onModeRequested(int mode);

        public void onMessageAction(ChatMessage2 message, int actionType);

        public void onShareInfo(int payload, String appId, String title, String desc, String imageUrl);

        public void onRoomDetail(OrderResult info);

        public void onTextEntered(String text);

        public void onShowSnowflakes();
    }

    /**
     * Null until setTitleBack is called; every call in this class checks for null first.
     */
    public TitleBackListener titleBackListener = null;

    /**
     * Must run before the other methods, since it sets activity, the handler, roomId and roomCode.
     * The MyActivity passed in is cast to LiveRoomActivity. It also resets the room flags and
     * static seat index, and starts two background loads.
     */
    public void bindActivity(MyActivity activity) {
        ready = false;
        micOnlyMode = false;
        visible = true;
        alive = true;
        this.activity = (LiveRoomActivity) activity;
        if (!handlerInited) {
            // The Handler is created only on the first bind; on later binds the handler field
            // keeps it and the new activity's liveHandler is not set here.
            this.activity.liveHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    try {
                        handleMessage2(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            handler = this.activity.liveHandler;
            handlerInited = true;
        }
        roomId = this.activity.anchorUid;
        roomCode = LiveRoomActivity.roomKey;
        isCreator = this.activity.isSelfRoom;
        volumeMap = new HashMap<>();
        // Fetches history into onlineUsers and the system note into serverNote on worker threads;
        // failures leave the earlier values.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onlineUsers = api.fetchMessageHistory(roomId);
                } catch (Exception e) {}
            }
        });
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    serverNote = api.getSystemMsg();
                } catch (Exception e) {}
            }
        });
        this.activity.setChatListener(new LiveRoomActivity.ChatActionListener() {
            @Override
            public void onChatAction(int type, long param, String text) {
                // Chat bar actions: 0 scrolls to the newest row after 300 ms, 1 starts the game
                // with id param, 2 sends text, and 3 passes param as both message id and uid to
                // handleEvent.
                switch (type) {//聊天框消息发送
                    case 0://点击发送消息
                        scrollToBottom(300);
                        break;
                    case 1://游戏
                        playGame((int) param);
                        break;
                    case 2://发送文本
                        sendTextMessage(text);
                        break;
                    case 3:
                        handleEvent(param, text, param);
                        break;
                }
            }
        });
        chatMessages = new ArrayList<>();
        initialized = true;
        lastSeatIndex = -100;
        pendingCache = null;
        giftBoxHolder = null;
    }

    protected abstract void handleEvent(long msgId, String msg, long uid);

    /**
     * Returns early unless the result is OK; the base version does nothing more.
     */
    protected void onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
    }

    /**
     * Empty by default for subclasses to override.
     */
    protected void onResumeHook() {
    }

    public void setTitleBack(TitleBackListener listener) {
        this.titleBackListener = listener;
    }

    protected abstract void onRoomReady();

    protected abstract void onModeChanged(int mode);

    protected abstract void onLiveStateChanged(boolean broadcasting);

    /**
     * Called by resetEffectGate; subclasses play the next gift effect under effectGate.
     */
    protected abstract void drainGiftEffects();

    /**
     * Fetches full room info on a worker thread, then checks it on the UI thread. A room counts as
     * valid when it is non-null, OK and has an anchor name; that starts showRoomRefresh, tells the
     * listener, sets api.roomId if it is still 0, and shows reMsg as a notice. Anything else
     * leaves with the room's error text, or with none when roomInfo is null.
     */
    protected void loadRoomInfo(final String reMsg) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                roomInfo = api.fetchRoomInfo(roomId, roomCode, true, false);
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (roomInfo != null && roomInfo.isOK() && !TextUtils.isEmpty(roomInfo.anchorName)) {
                            showRoomRefresh();
                            if (titleBackListener != null) {
                                titleBackListener.onRoomLoaded(roomInfo);
                            }
                            if (api.roomId == 0) {//房间id
                                api.roomId = roomInfo.anchorUid;
                            }
                            isRecorded = roomInfo.isFollowed;//是否关注
                            roomLoaded = true;
                            ChatUtils.exitPending = false;
                            if (!TextUtils.isEmpty(reMsg)) {
                                new ConfirmDialog(activity, true, null, reMsg, "知道了").show();
                            }
                        } else {
                            exitRoomWithMessage(roomInfo != null ? roomInfo.getError() : null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the seat list in the background and, when it finishes, builds the views and header;
     * the loaded seat list is not used here. Running it again repeats initViews.
     */
    public void showRoomRefresh() {
        new LoadTask(activity, false) {
            @Override
            public Object doInBackground() {
                return api.fetchSeatList();
            }

            @Override
            public void onPostExecute(View view, Object result) {

                initViews();
                refreshHeader();
            }
        };
    }
}
