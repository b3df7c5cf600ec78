/*
 * Runs the multi-seat live room screen for the fun play modes. It binds the anchor, seat, dice,
 * balloon, quiz-stage and bear-panel views, then applies the loaded roomInfo to them.
 * onMessageAdded turns each incoming room message into view updates. Seat taps and menu choices
 * become server calls on LoadTask or ThreadPool workers, and their results are applied back on the
 * UI thread. One handler runs several self-rescheduling loops keyed by the msg constants: gift
 * dispatch, live clock, mic-state poll, volume refresh, enter banner, gift drop and the two bear
 * countdowns. The expected order is initViews, then refreshHeader to start those loops and the
 * heartbeat, then onLiveStateChanged on every full room refresh.
 */
package com.qk.durian.module.live.room;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.Intent;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.text.method.ScrollingMovementMethod;
import android.view.animation.TranslateAnimation;
import android.os.Handler;
import android.view.animation.AnimationSet;
import android.app.Activity;
import android.graphics.Color;
import android.view.View.OnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.rebound.Spring;
import com.qk.durian.R;
import com.qk.durian.gson.MagicInfo;
import com.qk.durian.view.CircleProgressBar;
import com.qk.durian.view.LSearchView;
import com.qk.durian.view.LiveGiftHitView;
import com.qk.durian.view.LiveVolumView;
import com.qk.durian.view.MarqueTextView;
import com.qk.durian.view.activity.MyActivity;
import com.scwang.wave.MultiWaveHeader;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.qk.durian.module.live.LiveEditRoomNoticeActivity;
import com.qk.durian.module.live.LiveKickRoomActivity;
import com.qk.durian.module.live.LiveRoomBagActivity;
import com.qk.durian.module.live.LiveRoomManageActivity;
import com.qk.durian.module.live.LiveTakeFansActivity;
import com.qk.durian.module.live.LiveRoomTopicActivity;
import com.qk.durian.module.me.ChargeActivity;
import com.qk.durian.module.live.LiveEndActivity;

import java.util.List;
import java.io.File;
import java.util.ArrayList;
import java.text.DecimalFormat;
import java.util.Arrays;

import unnamed.ApiClient;
import unnamed.ImageLoader;
import unnamed.GiftPanel2;
import unnamed.KeyboardUtils;
import unnamed.Logger;
import unnamed.MicController;
import unnamed.SeatUser;
import unnamed.CustomDialog;
import unnamed.StateInfo;
import unnamed.ThreadPool;
import unnamed.TimeUtils;
import unnamed.UserSession;
import unnamed.ChatMessage2;
import unnamed.VoiceState;
import unnamed.DensityUtil;
import unnamed.DelayClickListener;
import unnamed.BaseRecyclerAdapter;
import unnamed.LoadTask;
import unnamed.LiveRoomManager;
import unnamed.GiftEffectController;
import unnamed.LiveAgoraEngine;
import unnamed.ToastUtil;
import unnamed.LabelItem;
import unnamed.AnimPlayAdapter;
import unnamed.DialogFactory;
import unnamed.ConfirmDialog;
import unnamed.InputDialog;
import unnamed.DownloadTask;
import unnamed.DownloadListener;
import unnamed.Downloader;
import unnamed.ApiResultList;
import unnamed.GiftItem;
import unnamed.GiftSendRequest;
import unnamed.LiveRoomInfo;
import unnamed.NameplateManager;
import unnamed.MessageManager;
import unnamed.ChatUtils;
import unnamed.ChoiceListener;
import unnamed.OrderResult;
import unnamed.BaseResponse;
import unnamed.UserInfo;
import unnamed.DoneCallback;
import unnamed.AnswerDialog;
import unnamed.BooleanCallback;
import unnamed.Navigator;
import unnamed.BlackListApi;
import unnamed.BaseUserInfo2;
import unnamed.UiUtils;

/**
 * 趣玩模式: the live room view for the multi-seat play modes, with the user card dialog, the owner
 * management menu and the reset of the pairing round stages. Guest seats are mirrored in
 * roomInfo.seats, which is 0-based, and in seatList, whose index 0 holds the host entry.
 */
public class LiveModeViewFun extends LiveModeView {

    /**
     * Seat count used to size all per-seat view arrays. It is static and public, so changing it
     * affects every instance created afterwards.
     * This bounds the loop in refreshBottomBar over both volume views and seats.
     * 1007 accepts seat indices 0 to seatCount - 1. The field is static, so every instance shares
     * it.
     */
    public static int seatCount = 8;
    /**
     * anchorNameText and the other anchor views below are re-pointed by applyModeLayout: to the
     * bear panel's copies in mode 1 and back to the main layout otherwise. Any code holding one of
     * them must read the field again after a mode change.
     */
    public TextView anchorNameText;
    public TextView popularityText;
    public ImageView anchorGame1;
    public ImageView anchorGame2;
    public ImageView anchorGame3;
    public View loveLiveMode;
    public View pkLiveMode;
    public View piceLiveMode;
    public View gameLiveMode;
    public View musicLiveMode;
    public View giftAnimView;
    /**
     * The four quiz avatars. showStage(1) resets all four to one placeholder image, and message
     * 2007 loads the four score pictures into them.
     */
    public SimpleDraweeView answerAvatar1;
    public SimpleDraweeView answerAvatar2;
    public SimpleDraweeView answerAvatar3;
    public SimpleDraweeView answerAvatar4;
    /**
     * Per-seat frame overlays, indexed by 0-based seat. updateSeatView keeps the loaded frame URL
     * in each view's tag, so a redraw with the same URL does not load it again.
     */
    public SimpleDraweeView[] seatInviteImages;
    /**
     * queueSize and curIndex drive the msgStepQueue loop. refreshHeader sets queueSize to
     * pendingList's size and curIndex to 0. Each tick copies pendingList[curIndex] into
     * messageList and moves curIndex on, until it reaches queueSize.
     */
    public int queueSize;
    public int curIndex;
    private TextView contentText;
    private View anchorBusy;
    private SimpleDraweeView anchorHead;
    private SimpleDraweeView anchorInvite;
    private View silentView;
    protected TextView enterNoticeText;
    /**
     * Same view as switchVolumeView. onMicJoined shows it when the user takes a seat, and leaveMic
     * hides it again.
     */
    public View mySeatView;
    /**
     * Mic button icon for a seated user outside micOnlyMode. refreshSeatStatus picks its drawable
     * from speakerOn, and message 2009 sets it when the user becomes quiz host.
     */
    public ImageView micIcon;
    public ImageView micIcon2;
    private String roleName = "管理员";
    // Top-user list adapter (refreshSeatState). No view shows it and roomInfo.topUsers has no
    // source yet, so it stays null until both exist.
    private BaseRecyclerAdapter topUserAdapter;
    private View[] seatViews;
    private ImageView[] seatGameImages;
    private View[] micStateViews;
    private SimpleDraweeView[] bearSeats;
    private ImageView[] diceImages;
    /**
     * Set while the msgEnterNotice loop is showing entries. Senders check it before sending that
     * message, so only one chain of it runs. The loop clears it once chatMessages is empty.
     */
    private boolean isMicRequested;
    /**
     * Tracks whether micIcon2 last opened the mic. Its click closes the mic when this is true and
     * opens it when false, and the flag flips only when MicController reports success. Message
     * 1013 sets it false, then true again for mode 4.
     */
    private boolean gameStarted;
    private SimpleDraweeView giftView;
    private LiveGiftHitView giftHitView;
    private TextView balloonUnitText;
    private SimpleDraweeView bgTwo;
    private SimpleDraweeView bgThree;
    private SimpleDraweeView bgFour;
    /**
     * Total length of the small-love countdown, used as the divisor for smallLoveWave's progress
     * in msgBearCountdown. It is set from countdownTotal, from durationMs, or to 180.
     */
    private int countdownStart;
    private LiveVolumView anchorVolumeView;
    private TextView balloonCountText;
    private ImageView silentImage;
    public ImageView animBitImage;
    private View countdownView;
    private View stateOverlay;
    private LiveVolumView anchorVolume;
    private ImageView twoClickView;
    private ImageView balloonIcon;
    private ImageView loveAnimView;
    private View settingView;
    private SimpleDraweeView giftImage;
    public TextView centerTab;
    public View beginView;
    private View queueView;
    private View[] goldViews;
    private SimpleDraweeView[] seatHeadImages;
    private TextView[] seatNameTexts;
    private LiveVolumView[] micVolumViews;
    private View[] seatBingViews;
    private ImageView[] seatStateImages;
    private TextView[] seatPoints;
    private TextView[] maiNumbers;
    private SimpleDraweeView[] seatFrameImages;
    private View[] diceViews;
    public ImageView cpOneImage;
    private View kdjOpView;
    public View centerView;
    public View leftPanel;
    private CustomDialog moreMenuDialog;
    private CustomDialog modeSwitchConfirmDialog;
    private CustomDialog modeSwitchWarnDialog;
    private CustomDialog modeListDialog;
    public View extraView;
    public TextView cpCenterText;
    public TextView cpLastText;
    public ImageView cpTwoImage;
    private ImageView loveImage;
    /**
     * True while the notice panel is open. The banner click opens it only when this is false, and
     * each dismiss button clears it 350 ms after closing.
     */
    private boolean isNoticeOpened;
    private Animation balloonInAnim;
    private Animation balloonOutAnim;
    private MultiWaveHeader waveHeader;
    private MultiWaveHeader smallLoveWave;
    /**
     * True once the lemon countdown has reached 0 and the lemon is shaking. A tap then calls
     * ripenLemon instead of toasting the seconds left.
     */
    private boolean isBearWaiting;
    private AnimationDrawable loveAnimDrawable;
    private ImageView bearIcon;
    private View bigSmallView;
    private TextView liveTimeText;
    /**
     * Holds at most one pending rich-gift message: pushGiftMessage drops the older entry as soon
     * as a second arrives. playQueued takes entries from here.
     */
    private List<ChatMessage2> giftQueue2;
    /**
     * Set while showRichEffect is playing. playQueued returns early while it is set, and the
     * effect's done callback clears it before playing the next entry.
     */
    private boolean queueBusy;
    private int selectedMode;
    /**
     * Whether remote audio is muted through LiveAgoraEngine. It is toggled by silentImage and by
     * settings item 3, and passed to the settings dialog when it opens.
     */
    private boolean isSilentOn;
    private List<SeatUser> seatUsers;
    private ImageView shellImage;
    /**
     * Holds the gift panel's select-all choice, from onSelectAll. For gift types other than 2 and
     * 3 it becomes the boolean argument of the GiftSendRequest that applyGroup receives.
     */
    private boolean keepGiftDialogOpen;
    private SimpleDraweeView beginImage;
    private SimpleDraweeView centerImage;
    private SimpleDraweeView lastImage;
    /**
     * Same view as giftImage. msgQueuePlay shows the gift picture in it for a white shell and
     * hides it when the drop animation ends.
     */
    private SimpleDraweeView giftImage2;
    private ViewStub bearViewStub;
    private CircleProgressBar bearProgressBar;
    private MarqueTextView noticeMarqueeText;
    private TextView lastView;
    private TextView countdownText;
    private TextView countdownText2;
    private ImageView bearImage2;
    private ImageView bearImage;
    private Animation shakeAnimation;
    private SimpleDraweeView giftView2;
    private SimpleDraweeView rankAvatar1;
    private SimpleDraweeView rankAvatar2;
    private LSearchView searchView;
    private View noticeView;
    private View noticeNoOp;
    private View modeSwitchPanel;
    private TextView adminTitle;
    // 系统消息文字内容
    private String systemNotice = "系统消息：蓝鲸平台依法对直播间进行24小时在线巡查，严禁传播违法违规、" +
            "封建、暴力、色情、赌博、诈骗、违禁品等不良信息。请勿轻信招聘、征婚、刷钻石、" +
            "购买礼包码等广告信息，以免上当受骗。";
    private String adminName = "管理员";
    // 消息类型
    private final int msgToggleMode = 1;
    private final int msgMicCheck = 3;
    private final int msgHeaderRefresh = 4;
    private final int msgSeatRefresh = 5;
    private final int msgCountdown = 6;
    private final int msgBearCountdown = 9;
    private final int msgQueuePlay = 11;
    protected final int msgTimeTick = 102;
    private final int msgStepQueue = 1000;
    private final int msgEnterNotice = 10;
    private int countdownSeconds = 0;
    private int countdownRemaining = 0;
    private boolean bearStarted = false;
    // 倒计时剩余秒数，从 180 开始递减
    private int bearAngle = 180;
    private final int stateOne = 1;
    private final int stateTwo = 2;
    private int selectedIndex = -100;
    /**
     * Magic and shell gift lists from getMagicInfo. Both are handed to GiftPanel2 when it is
     * built, and stay null until that call returns.
     */
    private List<MagicInfo.MagicClass> giftList = null;
    private List<MagicInfo.MagicClass> shellList = null;
    /**
     * Quiz stage flags. Index 0 is 1 for stage one, index 1 becomes 2 once stage two starts, and
     * index 2 becomes 3 once stage three starts; 0 means the stage has not been reached. The stage
     * buttons and message 1007 read them, and message 2008 and resetState write them.
     */
    public Integer[] bingSteps = new Integer[3];
    /**
     * Built once in initViews. Its current value v maps to a balloon scale of 1 - 0.5 × v, so 1 is
     * half size and 0 is full size.
     */
    private Spring scaleSpring = null;
    private View headFrameView = null;
    /**
     * Wave parameter strings for waveHeader. applyModeLayout joins them with single spaces and
     * passes the result to setWaves.
     */
    private String[] waveTexts = new String[]{"90,25,1.4,1.4,-26",//
            "100,5,1.4,1.2,15",//
            "110,0,1,1,-15"//
    };
    private String[] waveTextsSmall = new String[]{"10,10,1.4,1.4,-26"//
    };
    /**
     * Built once, by whichever gift load first finds it null: refreshHeader's or handleEvent's.
     * Later loads only refresh its pages when api.updated is set.
     */
    private GiftPanel2 giftDialog = null;
    /**
     * Read by setBingOper each time it sends.
     * Set to 2 when the quiz reports it is finished.
     */
    public int answerState = 1;

    // view
    public View quizRightPanel;
    public View switchVolumeView;
    /**
     * Background music entry. It is always shown to the room owner; others see it only when
     * liveMode is not 0. Message 1013 shows it again on every mode change and hides it from
     * non-owners in mode 1.
     */
    private View modePanel;
    private View bannerNoticeView;
    private View musicXiaoView;
    private View countdownView2;
    /**
     * Hot-air balloon widget. It is visible only while balloon play is on (taskCount 1 at start,
     * or message 1024), grows with the heat value, and is flown off screen by message 1025.
     */
    private View balloonView;
    /**
     * Ring around countdownView, started and stopped by updateCountdown. initViews sets its cycle
     * to 5 * 1000, which matches the 5 seconds applyGroup passes to updateCountdown after a send.
     */
    private LiveGiftHitView giftHitProgress;
    // image
    private ImageView qiuMsgImage;
    private ImageView anchorGame;
    /**
     * Three rank badge images. With n ranked avatars, only rankKeyImages[3 - n] is shown, both in
     * initViews and in message 11.
     */
    private ImageView[] rankKeyImages;
    private SimpleDraweeView[] rankAvatars;
    // text
    private TextView bearCountText;
    // other
    private int currentMicIndex;
    /**
     * Countdown state: time used so far, time remaining, and total duration.
     * -2 while the countdown is stopped and 0 when one starts. countdownRemaining below is -1 when
     * stopped and is reduced by 1014.
     */
    private int countdownElapsed;
    /**
     * Set once fetchBlindInfo succeeds in mode 4.
     */
    private boolean answerModeLoaded;
    /**
     * handleEvent copies this list into DialogFactory.memberList as the gift recipients, and
     * message 1007 replaces entry seat + 1. Message 2009 replaces entry 0 when the quiz host
     * changes.
     */
    private List<SeatUser> seatList;

    /**
     * Eight option views for message 2007, indexed by answer position. resetState hides all eight,
     * and so does a 5 s timer after each reveal.
     */
    public SimpleDraweeView[] answerOptionViews;
    public TextView cpBeginText;

    public ImageView wheatHeadView;
    /**
     * Same array as seatBingViews. updateSeatView shows an entry only for a taken seat whose
     * highlighted flag is set.
     */
    private View[] seatMarkViews;
    private ImageView smallBigView;
    private View bearMusicView;
    private View bearBackView;
    private MarqueTextView bearTitle;
    private TextView bearTag;
    /**
     * The inflated bear-mode panel, null until the first applyModeLayout call. A ViewStub can be
     * inflated only once, so applyModeLayout inflates bearViewStub only while this is null.
     */
    private View livePanel;

    private LSearchView noticeView2;

    /**
     * Same view as countdownView2 and re-pointed together with it. Dice results hide it 3 s after
     * showing, and a roll start shows it again after 3.2 s.
     */
    private View anchorDicePanel;

    /**
     * True while the bear panel of mode 1 is active. It blanks seat 0's label, hides the seat
     * number badges and changes which seat menus handleUserMessage offers.
     */
    private boolean anchorMic;
    /**
     * Delay in ms before the next mic-state poll: level × 1000 from each updateHotlineState reply.
     * onMicJoined falls back to 10000 when it is 0 or less.
     */
    private long lastStamp;
    /**
     * Single-flight flag for gift sends. It is set on the UI thread before the worker starts and
     * cleared on the worker after the call, whatever the call returned.
     */
    private boolean sendingGift;
    /**
     * True after getAccompanyInfo succeeds in mode 1. While it is set, every 1007 seat update
     * clears hasBearTag.
     */
    private boolean isBearMode;
    /**
     * Marks that seat 0 shows a bear picture (boy, girl or friend) instead of the plain seat. It
     * is set from roomInfo.giftCount at start and from message 1017 later.
     */
    private boolean hasBearTag;

    public LiveModeViewFun(Context context) {
        super(context);
    }

    public LiveModeViewFun(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * The base class binds the activity first; onRoomReady passes that activity to MicController,
     * so the order matters.
     */
    @Override
    public void bindActivity(MyActivity activity1){
        super.bindActivity(activity1);
        onRoomReady();
    }

    /**
     * Runs each handler loop by message id. Most cases reschedule themselves, so a single send
     * keeps a loop alive until its own guard stops it. Every case runs on the handler's thread and
     * touches views directly.
     */
    @Override
    protected void handleMessage2(Message msg){
        switch(msg.what){
            // Every 150 ms, hands out one queued small gift while the room is visible, or drops
            // the queued small gifts while it is hidden. This loop has no stop condition of its
            // own.
            case msgToggleMode:
                if(visible) {
                    effectPlayer.dispatchSmallGift();
                } else {
                    effectPlayer.clearSmallGifts();
                }
                handler.sendEmptyMessageDelayed(msgToggleMode, 150);
                break;
            case msgTimeTick:
                // 每秒定时器
                if(roomInfo.ownerBalance <= 0) {
                    break;
                }
                try{
                    // Elapsed whole seconds since the start time. Example: 3725 s gives hours 1,
                    // minutes 2 and secs 5, shown as Live 01:02:05. Past 99 hours the text stays
                    // at 99:59:59.
                    int seconds = (int) ((getSysTms() - roomInfo.ownerBalance) / 1000);
                    if(seconds > 0) {
                        int hours = seconds / 3600;
                        int minutes = (seconds / 60) % 60;
                        int secs = seconds % 60;
                        if(hours > 99) {
                            hours = 99;
                            minutes = 59;
                            secs = 59;
                        }
                        StringBuilder sb = new StringBuilder();
                        // Zero hours still prints 00:, so the text always has three two-digit
                        // fields.
                        if(hours > 0) {
                            sb.append(hours < 10 ? "0" + hours : hours);
                            sb.append(":");
                        } else {
                            sb.append("00:");
                        }
                        // 分钟数字格式化
                        sb.append(minutes < 10 ? "0" + minutes : minutes).append(":")
                                .append(secs < 10 ? "0" + secs : secs);
                        liveTimeText.setText("Live " + sb.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Rescheduled even when seconds is not positive or formatting throws, so the clock
                // starts showing once the start time lies in the past.
                handler.sendEmptyMessageDelayed(msgTimeTick, 1000);
                break;
            case msgMicCheck:
                // 循环读连麦状态
                if(ready) {
                    Logger.log(tag, "我的连麦状态更新");
                    ThreadPool.execute(new Runnable(){
                        @Override
                        public void run(){
                            try{
                                StateInfo stateInfo = api.updateHotlineState(speakerOn);
                                // If the user left the seat while the request was running, this
                                // return skips the reschedule below, which ends the loop.
                                if(!ready) {
                                    Logger.log(tag, "我的连麦状态更新 : 停止");
                                    return;
                                }
                                if(stateInfo != null) {
                                    // The reply's level is the delay before the next poll, in
                                    // seconds.
                                    lastStamp = stateInfo.level * 1000;
                                    // A count of 0 means the server already has the user off the
                                    // seat. The seat is then left locally only, with
                                    // leaveMic(false), so no second leave request is sent.
                                    if(stateInfo.count == 0) {
                                        Logger.log(tag, "我的连麦状态更新 : 纠正为已下麦");
                                        runOnUi(new Runnable(){
                                            @Override
                                            public void run(){
                                                try{
                                                    leaveMic(false, UserSession.getUid());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } else {
                                        SeatUser mySeat = getMySeat();
                                        // Only a mute flag that differs from the local seat is
                                        // copied and redrawn on the UI thread; a matching flag
                                        // just logs.
                                        if(mySeat != null && mySeat.mute != stateInfo.flag) {
                                            mySeat.mute = stateInfo.flag;
                                            Logger.log(tag, "我的连麦状态更新 : 纠正为" + (stateInfo.flag ? "被禁音" : "未禁音"));
                                            runOnUi(new Runnable(){
                                                @Override
                                                public void run(){
                                                    try{
                                                        handleSeatState(mySeat);
                                                        updateSeatView(mySeat);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        } else {
                                            Logger.log(tag, "我的连麦状态更新 : 无需纠正");
                                        }
                                    }
                                } else {
                                    Logger.log(tag, "我的连麦状态更新 : 失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Reached after a success, a null reply or an exception, so a failed
                            // poll keeps polling at the previous delay.
                            handler.sendEmptyMessageDelayed(msgMicCheck, lastStamp);
                        }
                    });
                } else {
                    Logger.log(tag, "我的连麦状态更新 : 停止");
                }
                break;
            case msgHeaderRefresh:
                // Every 500 ms, feeds every volume meter. The page reset callback runs only when
                // KeyboardUtils.mode is not 1.
                refreshBottomBar();
                if (titleBackListener != null && KeyboardUtils.mode != 1) {
                    titleBackListener.onPageReset();
                }
                handler.sendEmptyMessageDelayed(msgHeaderRefresh, 500);
                break;
            case msgSeatRefresh:
                // A countdown tick: -1 tells updateCountdown to subtract one second instead of
                // starting over.
                updateCountdown(-1);
                break;
            case msgEnterNotice:
                // Shows one queued entry from chatMessages every 3 s, using the entrant's name
                // held in bubbleUrl. When the queue is empty it hides the banner and clears
                // isMicRequested, so the next entry starts the loop again.
                if (!chatMessages.isEmpty()) {
                    isMicRequested = true;
                    ChatMessage2 msg2 = chatMessages.remove(0);
                    enterNoticeText.setText(msg2.bubbleUrl + "进入了直播间");
                    enterNoticeText.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(msgEnterNotice, 3000);
                } else {
                    enterNoticeText.setVisibility(View.GONE);
                    isMicRequested = false;
                }
                break;
            case msgQueuePlay:
                // Every 2600 ms, plays the next type-16 message from giftQueue: the message is
                // added to chat, the shell opens, and the gift drops.
                if (!giftQueue.isEmpty()) {
                    ChatMessage2 msg2 = giftQueue.remove(0);
                    addMessage(msg2);
                    giftAnimView.setVisibility(View.VISIBLE);
                    // A roomLevel above 3 shortens the timing: the drop starts after 1200 ms
                    // instead of 1500, and the second shell frame comes after 300 ms instead of
                    // 900.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation inAnim1 = AnimationUtils.loadAnimation(activity, R.anim.anim_live_dan);
                            giftAnimView.startAnimation(inAnim1);
                            inAnim1.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    giftAnimView.clearAnimation();
                                    giftImage2.setVisibility(View.GONE);
                                    giftAnimView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });

                        }
                    }, msg2.roomLevel > 3 ? 1200 : 1500);

                    // senderLevel picks the white, pink or black shell drawables for 1, 2 and 3.
                    // Any other value leaves the shell image as it was.
                    switch (msg2.senderLevel) {
                        case 1:
                            shellImage.setImageResource(R.drawable.ic_shell_white1);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the white shell shows the gift picture, and only when
                                    // sortOrder is 0. canShowMessage sets sortOrder to 0 when
                                    // isSelf holds for the sender.
                                    if (msg2.sortOrder == 0) {
                                        giftImage2.setVisibility(View.VISIBLE);
                                        ImageLoader.loadImage(giftImage2, msg2.reasonCode);
                                    }
                                    shellImage.setImageResource(R.drawable.ic_shell_white2);
                                }
                            }, msg2.roomLevel > 3 ? 300 : 900);
                            break;
                        case 2:
                            shellImage.setImageResource(R.drawable.ic_shell_pink1);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    shellImage.setImageResource(R.drawable.ic_shell_pink2);
                                }
                            }, msg2.roomLevel > 3 ? 300 : 900);
                            break;
                        case 3:
                            shellImage.setImageResource(R.drawable.ic_shell_black1);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    shellImage.setImageResource(R.drawable.ic_shell_black2);
                                }
                            }, msg2.roomLevel > 3 ? 300 : 900);
                            break;
                    }
                }
                // Rescheduled whether or not a message was played, so this loop keeps polling the
                // queue for good.
                handler.sendEmptyMessageDelayed(msgQueuePlay, 2600);

                break;
            case msgStepQueue:
                // 逐条把待显示消息加入列表
                if (curIndex <= queueSize - 1) {
                    messageList.add(pendingList.get(curIndex));
                    chatAdapter.notifyItemInserted(curIndex);
                    if (curIndex >= 4) {
                        chatLayoutManager.scrollToPositionWithOffset(messageList.size() - 1, 0);
                    }
                    curIndex++;
                    handler.sendEmptyMessageDelayed(msgStepQueue, 500);
                }
                break;
            case msgCountdown:
                        // Lemon timer: bearAngle drops by one each second from 180, and the image
                        // changes at 144, 108, 72 and 36. Example: at 90 the bar shows
                        // toPercent(90, 180), half of the way.
                        bearAngle--;
                        if(bearAngle > 0) {
                            switch (bearAngle) {
                                case 36:
                                    bearImage.setImageResource(R.drawable.ic_ning5);
                                    break;
                                case 72:
                                    bearImage.setImageResource(R.drawable.ic_ning4);
                                    break;
                                case 108:
                                    bearImage.setImageResource(R.drawable.ic_ning3);
                                    break;
                                case 144:
                                    bearImage.setImageResource(R.drawable.ic_ning2);
                                    break;
                            }
                            bearProgressBar.setProgress(VoiceState.toPercent(180 - bearAngle, 180.0));
                            handler.sendEmptyMessageDelayed(msgCountdown, 1000);
                        }else{
                            bearImage.startAnimation(shakeAnimation);
                            isBearWaiting = true;
                        }

                break;
                case msgBearCountdown:
                    // Small-love countdown, one step per second while countdownRemaining is not
                    // negative. Example: a start of 180 with 45 remaining gives progress (180 -
                    // 45) / 180 = 0.75.
                    if(countdownRemaining >= 0) {
                        countdownText2.setText(TimeUtils.formatTime(countdownRemaining));
                        smallLoveWave.setProgress(((float) countdownStart - countdownRemaining) / countdownStart);
                        handler.sendEmptyMessageDelayed(msgBearCountdown, 1000);
                        // At 0 the isSelf user or a seated user gets bigSmallView and the text
                        // clears. The tick is still scheduled, but the decrement below takes the
                        // value to -1, so the next tick does nothing and ends the loop.
                        if(countdownRemaining == 0) {
                            if(isSelf(UserSession.getUid()) || ready) {
                                bigSmallView.setVisibility(View.VISIBLE);
                            }
                            countdownText2.setText("");
                        }
                    }
                    // Runs on every tick, including ticks where the guard above failed, so the
                    // value keeps falling below -1 while the loop is dead.
                    countdownRemaining--;
                    break;
        }
    }


    /**
     * Binds MicController to this view and room. bindActivity calls it once the activity is set.
     */
    @Override
    protected void onRoomReady() {
        MicController.bind(activity, this, roomId);
    }

    /**
     * Binds every view of the room screen and applies the loaded roomInfo. It resets shared flags,
     * fills the per-seat arrays, wires the click handlers, picks the layout for the current mode
     * (roomInfo.pkScore) and sets up the balloon. roomInfo must already be loaded, because it is
     * read throughout. titleBackListener must also be set, because the theme code calls it without
     * a null check.
     */
    @Override
    protected void initViews() {
        super.initViews();
        // Clears flags kept in KeyboardUtils and api, which other code reads too, before this room
        // starts using them.
        KeyboardUtils.roomState = 0;
        isSilentOn = false;
        isMicRequested = false;
        api.quizRunning = false;
        seatList = new ArrayList<>();
        giftQueue = new ArrayList<>();
        // The effect player gets this view and the handler. The msgToggleMode loop later drives
        // small gifts through it.
        effectPlayer = new GiftEffectController(activity, this, handler);
        isNoticeOpened = false;
        if (liveDialog != null) {
            liveDialog.cancel();
        }
        stateOverlay = findViewById(R.id.v_wheat_bit);

        bearViewStub = (ViewStub) findViewById(R.id.v_live_bear);
        enterNoticeText = (TextView) findViewById(R.id.tv_live_user_come);
        liveTimeText = (TextView) findViewById(R.id.tv_live_time);
        giftImage = (SimpleDraweeView) findViewById(R.id.iv_shell_gift);
        giftImage2 = giftImage;
        shellImage = (ImageView) findViewById(R.id.iv_shell);
        giftAnimView = findViewById(R.id.v_shell_gift);
        giftAnimView.setVisibility(View.GONE);
        anchorHead = (SimpleDraweeView) findViewById(R.id.iv_anchor_head);
        modeSwitchPanel = findViewById(R.id.v_pei_high);
        // An exit request from the api opens showManageMenu. That method toggles the mic in
        // micOnlyMode, and otherwise shows the staff menu or the anchor's card.
        api.setExitListener(new LiveRoomManager.ExitListener() {
            @Override
            public void onExit() {
                showManageMenu();
            }
        });
        anchorBusy = findViewById(R.id.v_anchor_busy);
        anchorBusy.setVisibility(View.GONE);

        anchorVolume = (LiveVolumView) findViewById(R.id.v_anchor_volum);//主播声浪
        anchorVolume.setVolumeRange(68, 88);//设置音量大小
        anchorNameText = (TextView) findViewById(R.id.tv_anchor_name);
        anchorGame = (ImageView) findViewById(R.id.iv_anchor_game);
        countdownView2 = findViewById(R.id.v_my_dice);
        anchorDicePanel = countdownView2;
        anchorGame1 = (ImageView) findViewById(R.id.iv_anchor_game_1);
        anchorGame2 = (ImageView) findViewById(R.id.iv_anchor_game_2);
        anchorGame3 = (ImageView) findViewById(R.id.iv_anchor_game_3);
        anchorInvite = (SimpleDraweeView) findViewById(R.id.iv_anchor_invite);

        // A tap on the anchor dice panel rolls only for the room owner. startGame(6, 2) is the
        // same call the seat dice make, and onFinish clears gameBusy whatever the result.
        countdownView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.getUid() == roomId) {// 主播点击开骰子
                    new LoadTask(activity, false, "开球中...") {
                        @Override
                        public Object doInBackground() {
                            return api.startGame(6, 2);
                        }

                        @Override
                        public void onPostExecute(View view, Object result) {
                        }

                        @Override
                        public void onFinish(View view) {
                            gameBusy = false;
                        }
                    };
                }
            }
        });
        findViewById(R.id.v_rank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBackListener != null) {
                    titleBackListener.onCodeChanged(0);//展示排行榜
                }
            }
        });
        bannerNoticeView = findViewById(R.id.v_notice);
        // The delayed click opens the notice once. isNoticeOpened blocks repeat opens until a
        // dismiss button clears it.
        bannerNoticeView.setOnClickListener(new DelayClickListener(100L) {
            @Override
            public void onDelayClick(View v) {
                if (isNoticeOpened == false) {
                    initNotice();
                    isNoticeOpened = true;
                }
            }
        });

        queueView = findViewById(R.id.v_rich_body);
        giftView = (SimpleDraweeView) findViewById(R.id.iv_rich);
        queueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRichDialog();
            }
        });

        // Seats 5 to 8 are looked up only when seatCount is 8. The loops below touch every index
        // below seatCount, so each of those entries must be found.
        seatViews = new View[seatCount];//麦序
        seatViews[0] = findViewById(R.id.v_seat_1);
        seatViews[1] = findViewById(R.id.v_seat_2);
        seatViews[2] = findViewById(R.id.v_seat_3);
        seatViews[3] = findViewById(R.id.v_seat_4);
        if (seatCount == 8) {
            seatViews[4] = findViewById(R.id.v_seat_5);
            seatViews[5] = findViewById(R.id.v_seat_6);
            seatViews[6] = findViewById(R.id.v_seat_7);
            seatViews[7] = findViewById(R.id.v_seat_8);
        }

        bearSeats = new SimpleDraweeView[seatCount];
        bearSeats[0] = (SimpleDraweeView) findViewById(R.id.iv_seat_head_1);
        bearSeats[1] = (SimpleDraweeView) findViewById(R.id.iv_seat_head_2);
        bearSeats[2] = (SimpleDraweeView) findViewById(R.id.iv_seat_head_3);
        bearSeats[3] = (SimpleDraweeView) findViewById(R.id.iv_seat_head_4);
        if (seatCount == 8) {
            bearSeats[4] = (SimpleDraweeView) findViewById(R.id.iv_seat_head_5);
            bearSeats[5] = (SimpleDraweeView) findViewById(R.id.iv_seat_head_6);
            bearSeats[6] = (SimpleDraweeView) findViewById(R.id.iv_seat_head_7);
            bearSeats[7] = (SimpleDraweeView) findViewById(R.id.iv_seat_head_8);
        }
        // Seat heads pass their 0-based index to onSeatClick, which reads roomInfo.seats at that
        // index.
        for (int i = 0; i < seatCount; i++) {
            final int seat = i;
            bearSeats[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSeatClick(seat);
                }
            });
        }
        seatInviteImages = new SimpleDraweeView[seatCount];
        seatInviteImages[0] = (SimpleDraweeView) findViewById(R.id.iv_seat_invite1);
        seatInviteImages[1] = (SimpleDraweeView) findViewById(R.id.iv_seat_invite2);
        seatInviteImages[2] = (SimpleDraweeView) findViewById(R.id.iv_seat_invite3);
        seatInviteImages[3] = (SimpleDraweeView) findViewById(R.id.iv_seat_invite4);
        if (seatCount == 8) {
            seatInviteImages[4] = (SimpleDraweeView) findViewById(R.id.iv_seat_invite5);
            seatInviteImages[5] = (SimpleDraweeView) findViewById(R.id.iv_seat_invite6);
            seatInviteImages[6] = (SimpleDraweeView) findViewById(R.id.iv_seat_invite7);
            seatInviteImages[7] = (SimpleDraweeView) findViewById(R.id.iv_seat_invite8);
        }

        diceViews = new View[seatCount];
        diceViews[0] = findViewById(R.id.v_dice_1);
        diceViews[1] = findViewById(R.id.v_dice_2);
        diceViews[2] = findViewById(R.id.v_dice_3);
        diceViews[3] = findViewById(R.id.v_dice_4);
        if (seatCount == 8) {
            diceViews[4] = findViewById(R.id.v_dice_5);
            diceViews[5] = findViewById(R.id.v_dice_6);
            diceViews[6] = findViewById(R.id.v_dice_7);
            diceViews[7] = findViewById(R.id.v_dice_8);
        }
        // A dice tap rolls only when the tapped 0-based seat is the user's own seat, read from
        // getMySeat().seat.
        for (int i = 0; i < seatCount; i++) {
            final int seat = i;
            diceViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getMySeat() != null) {
                        if (getMySeat().seat == seat) {//如果点击的座位和自己座位一致
                            new LoadTask(activity, false, "开球中...") {
                                @Override
                                public Object doInBackground() {
                                    return api.startGame(6, 2);
                                }

                                @Override
                                public void onPostExecute(View view, Object result) {
                                }

                                @Override
                                public void onFinish(View view) {
                                    gameBusy = false;
                                }
                            };
                        }
                    }
                }
            });
        }
        rankAvatars = new SimpleDraweeView[3];
        rankAvatars[0] = (SimpleDraweeView) findViewById(R.id.iv_rank1);
        rankAvatars[1] = (SimpleDraweeView) findViewById(R.id.iv_rank2);
        rankAvatars[2] = (SimpleDraweeView) findViewById(R.id.iv_rank3);
        rankKeyImages = new ImageView[3];
        rankKeyImages[0] = (ImageView) findViewById(R.id.iv_rank_key1);
        rankKeyImages[1] = (ImageView) findViewById(R.id.iv_rank_key2);
        rankKeyImages[2] = (ImageView) findViewById(R.id.iv_rank_key3);
        // Three dice images per seat: seat i uses indices 3i to 3i + 2. Example: seat 2 uses 6, 7
        // and 8.
        diceImages = new ImageView[seatCount * 3];
        diceImages[0] = (ImageView) findViewById(R.id.iv_game_1_1);
        diceImages[1] = (ImageView) findViewById(R.id.iv_game_1_2);
        diceImages[2] = (ImageView) findViewById(R.id.iv_game_1_3);
        diceImages[3] = (ImageView) findViewById(R.id.iv_game_2_1);
        diceImages[4] = (ImageView) findViewById(R.id.iv_game_2_2);
        diceImages[5] = (ImageView) findViewById(R.id.iv_game_2_3);
        diceImages[6] = (ImageView) findViewById(R.id.iv_game_3_1);
        diceImages[7] = (ImageView) findViewById(R.id.iv_game_3_2);
        diceImages[8] = (ImageView) findViewById(R.id.iv_game_3_3);
        diceImages[9] = (ImageView) findViewById(R.id.iv_game_4_1);
        diceImages[10] = (ImageView) findViewById(R.id.iv_game_4_2);
        diceImages[11] = (ImageView) findViewById(R.id.iv_game_4_3);
        if (seatCount == 8) {
            diceImages[12] = (ImageView) findViewById(R.id.iv_game_5_1);
            diceImages[13] = (ImageView) findViewById(R.id.iv_game_5_2);
            diceImages[14] = (ImageView) findViewById(R.id.iv_game_5_3);
            diceImages[15] = (ImageView) findViewById(R.id.iv_game_6_1);
            diceImages[16] = (ImageView) findViewById(R.id.iv_game_6_2);
            diceImages[17] = (ImageView) findViewById(R.id.iv_game_6_3);
            diceImages[18] = (ImageView) findViewById(R.id.iv_game_7_1);
            diceImages[19] = (ImageView) findViewById(R.id.iv_game_7_2);
            diceImages[20] = (ImageView) findViewById(R.id.iv_game_7_3);
            diceImages[21] = (ImageView) findViewById(R.id.iv_game_8_1);
            diceImages[22] = (ImageView) findViewById(R.id.iv_game_8_2);
            diceImages[23] = (ImageView) findViewById(R.id.iv_game_8_3);
        }
        seatNameTexts = new TextView[seatCount];
        seatNameTexts[0] = (TextView) findViewById(R.id.tv_seat_name_1);
        seatNameTexts[1] = (TextView) findViewById(R.id.tv_seat_name_2);
        seatNameTexts[2] = (TextView) findViewById(R.id.tv_seat_name_3);
        seatNameTexts[3] = (TextView) findViewById(R.id.tv_seat_name_4);
        if (seatCount == 8) {
            seatNameTexts[4] = (TextView) findViewById(R.id.tv_seat_name_5);
            seatNameTexts[5] = (TextView) findViewById(R.id.tv_seat_name_6);
            seatNameTexts[6] = (TextView) findViewById(R.id.tv_seat_name_7);
            seatNameTexts[7] = (TextView) findViewById(R.id.tv_seat_name_8);
        }
        seatBingViews = new View[seatCount];
        seatBingViews[0] = findViewById(R.id.iv_live_bing1);
        seatBingViews[1] = findViewById(R.id.iv_live_bing2);
        seatBingViews[2] = findViewById(R.id.iv_live_bing3);
        seatBingViews[3] = findViewById(R.id.iv_live_bing4);
        if (seatCount == 8) {
            seatBingViews[4] = findViewById(R.id.iv_live_bing5);
            seatBingViews[5] = findViewById(R.id.iv_live_bing6);
            seatBingViews[6] = findViewById(R.id.iv_live_bing7);
            seatBingViews[7] = findViewById(R.id.iv_live_bing8);
        }
        seatMarkViews = seatBingViews;
        micVolumViews = new LiveVolumView[seatCount];//座位声浪
        micVolumViews[0] = (LiveVolumView) findViewById(R.id.v_mic_volum_1);
        micVolumViews[1] = (LiveVolumView) findViewById(R.id.v_mic_volum_2);
        micVolumViews[2] = (LiveVolumView) findViewById(R.id.v_mic_volum_3);
        micVolumViews[3] = (LiveVolumView) findViewById(R.id.v_mic_volum_4);
        if (seatCount == 8) {
            micVolumViews[4] = (LiveVolumView) findViewById(R.id.v_mic_volum_5);
            micVolumViews[5] = (LiveVolumView) findViewById(R.id.v_mic_volum_6);
            micVolumViews[6] = (LiveVolumView) findViewById(R.id.v_mic_volum_7);
            micVolumViews[7] = (LiveVolumView) findViewById(R.id.v_mic_volum_8);
        }
        for (int i = 0; i < seatCount; i++) {
            // Seat meters use the 40–80 range and the main-layout anchor meter uses 68–88.
            // applyModeLayout later sets seat 0 to 40–78.
            micVolumViews[i].setVolumeRange(40, 80);
        }
        micStateViews = new View[seatCount];
        micStateViews[0] = findViewById(R.id.v_mic_state_1);
        micStateViews[1] = findViewById(R.id.v_mic_state_2);
        micStateViews[2] = findViewById(R.id.v_mic_state_3);
        micStateViews[3] = findViewById(R.id.v_mic_state_4);
        if (seatCount == 8) {
            micStateViews[4] = findViewById(R.id.v_mic_state_5);
            micStateViews[5] = findViewById(R.id.v_mic_state_6);
            micStateViews[6] = findViewById(R.id.v_mic_state_7);
            micStateViews[7] = findViewById(R.id.v_mic_state_8);
        }
        seatGameImages = new ImageView[seatCount];
        seatGameImages[0] = (ImageView) findViewById(R.id.iv_game_1);
        seatGameImages[1] = (ImageView) findViewById(R.id.iv_game_2);
        seatGameImages[2] = (ImageView) findViewById(R.id.iv_game_3);
        seatGameImages[3] = (ImageView) findViewById(R.id.iv_game_4);
        if (seatCount == 8) {
            seatGameImages[4] = (ImageView) findViewById(R.id.iv_game_5);
            seatGameImages[5] = (ImageView) findViewById(R.id.iv_game_6);
            seatGameImages[6] = (ImageView) findViewById(R.id.iv_game_7);
            seatGameImages[7] = (ImageView) findViewById(R.id.iv_game_8);
        }
        seatPoints = new TextView[seatCount];
        seatPoints[0] = (TextView) findViewById(R.id.tv_seat_points_1);
        seatPoints[1] = (TextView) findViewById(R.id.tv_seat_points_2);
        seatPoints[2] = (TextView) findViewById(R.id.tv_seat_points_3);
        seatPoints[3] = (TextView) findViewById(R.id.tv_seat_points_4);
        if (seatCount == 8) {
            seatPoints[4] = (TextView) findViewById(R.id.tv_seat_points_5);
            seatPoints[5] = (TextView) findViewById(R.id.tv_seat_points_6);
            seatPoints[6] = (TextView) findViewById(R.id.tv_seat_points_7);
            seatPoints[7] = (TextView) findViewById(R.id.tv_seat_points_8);
        }
        maiNumbers = new TextView[seatCount];
        maiNumbers[0] = (TextView) findViewById(R.id.tv_mai_number1);
        maiNumbers[1] = (TextView) findViewById(R.id.tv_mai_number2);
        maiNumbers[2] = (TextView) findViewById(R.id.tv_mai_number3);
        maiNumbers[3] = (TextView) findViewById(R.id.tv_mai_number4);
        if (seatCount == 8) {
            maiNumbers[4] = (TextView) findViewById(R.id.tv_mai_number5);
            maiNumbers[5] = (TextView) findViewById(R.id.tv_mai_number6);
            maiNumbers[6] = (TextView) findViewById(R.id.tv_mai_number7);
            maiNumbers[7] = (TextView) findViewById(R.id.tv_mai_number8);
        }
        goldViews = new View[seatCount];
        goldViews[0] = findViewById(R.id.v_gold1);
        goldViews[1] = findViewById(R.id.v_gold2);
        goldViews[2] = findViewById(R.id.v_gold3);
        goldViews[3] = findViewById(R.id.v_gold4);
        if (seatCount == 8) {
            goldViews[4] = findViewById(R.id.v_gold5);
            goldViews[5] = findViewById(R.id.v_gold6);
            goldViews[6] = findViewById(R.id.v_gold7);
            goldViews[7] = findViewById(R.id.v_gold8);
        }
        animBitImage = (ImageView) findViewById(R.id.iv_anim_bit8);
        wheatHeadView = animBitImage;
        countdownView = findViewById(R.id.v_gift_hit_body);
        // A tap on the countdown hides it, because updateCountdown(0) stops the ring and hides the
        // view.
        countdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCountdown(0);
            }
        });
        countdownView.setVisibility(View.GONE);
        findViewById(R.id.v_gift_hit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSeatMenu();
            }
        });
        giftHitProgress = (LiveGiftHitView) findViewById(R.id.v_gift_hit_progress);
        giftHitProgress.init(0xffffffff, 0xffffb3b3, DensityUtil.dp(80), DensityUtil.dp(1), DensityUtil.dp(6), 5, 360, 5 * 1000);

        countdownText = (TextView) findViewById(R.id.tv_gift_hit);
        // Clears any leftover picture on each seat's game image before seat data arrives.
        for (int i = 0; i < seatCount; i++) {
            ImageLoader.clear(seatGameImages[i]);
        }
        silentImage = (ImageView) findViewById(R.id.iv_is_silent);
        silentImage.setImageResource(R.drawable.ic_silent_n);
        silentView = findViewById(R.id.v_is_silent);
        // The room owner never sees the remote-mute switch; everyone else does.
        if (roomId == UserSession.getUid()) {
            silentView.setVisibility(View.GONE);
        } else {
            silentView.setVisibility(View.VISIBLE);
        }
        // Toggles remote audio. Turning mute on also silences the user's own mic: in micOnlyMode
        // it closes the mic if enabled, and otherwise a seated user with the mic enabled toggles
        // their seat mic. Turning mute off never reopens a mic.
        silentImage.setOnClickListener(new DelayClickListener() {
            @Override
            public void onDelayClick(View view) {
                if (isSilentOn) {//禁音状态
                    LiveAgoraEngine.setRemoteAudioMuted(false, silentImage);//解除禁音状态
                    isSilentOn = false;//修改禁音状态
                } else {
                    LiveAgoraEngine.setRemoteAudioMuted(true, silentImage);
                    isSilentOn = true;
                    if (micOnlyMode) {
                        if (micEnabled) {
                            setAnchorMic(false);
                        }
                    } else {
                        if (!ready || !micEnabled) return;
                        // -100 is leaveMic's marker for having no seat. Otherwise currentMicIndex
                        // is the 1-based seat number, hence the - 1 when indexing the seats below.
                        if (currentMicIndex == -100) return;//判断自己所在麦序位置
                        if (roomInfo.seats != null) {
                            toggleMic(roomInfo.seats[currentMicIndex - 1], micStateViews[currentMicIndex - 1], micIcon);
                        }
                    }
                }
            }
        });
        findViewById(R.id.v_give).setOnClickListener(new DelayClickListener() {//点击切换主题
            @Override
            public void onDelayClick(View view) {
                // Re-applies the stored topic, with pkSubtitle as the title, pkTitle as the tag
                // and pkStatus as the style.
                setBearTopic(roomInfo.pkSubtitle, roomInfo.pkTitle, roomInfo.pkStatus);
            }
        });
        modePanel = findViewById(R.id.v_music_list);
        settingView = findViewById(R.id.v_setting);
        musicXiaoView = findViewById(R.id.v_music_xiao);
        musicXiaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sound-effect picker. Effect index N is stored as xiao/xiaoN.mp3 under external
                // storage. It is played from there when the file exists; otherwise it is
                // downloaded to that path and played when the download completes.
                DialogFactory.createLiveEffectDialog(activity, new AnimPlayAdapter.OnItemPlayListener() {
                    @Override
                    public void onPlay(final String url, final int index) {
                        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "xiao/xiao" + index + ".mp3";
                        File file = new File(path);
                        if (file.exists()) {
                            LiveAgoraEngine.playSoundEffect(index, path);
                        } else {
                            // In dev mode the effect comes from the dev server, under the same path.
                            Downloader.getInstance()
                                    .create(ApiClient.devMode ? ApiClient.getApiUrl() + url.substring(url.indexOf("img/")) : url).setPath(path)
                                    .setListener(new DownloadListener() {

                                        @Override
                                        public void onWarn(DownloadTask task) {
                                        }

                                        @Override
                                        public void onStarted(DownloadTask task) {
                                        }

                                        @Override
                                        public void onConnected(DownloadTask task, String str, boolean z, int i, int i1) {
                                        }

                                        @Override
                                        public void onPending(DownloadTask task, int lengthSeeked, int contentLength) {
                                        }

                                        @Override
                                        public void onProgress(DownloadTask task, int lengthSeeked, int contentLength) {
                                        }

                                        @Override
                                        public void onPaused(DownloadTask task, int lengthSeeked, int contentLength) {
                                        }

                                        @Override
                                        public void onCompleted(DownloadTask task) {
                                            LiveAgoraEngine.playSoundEffect(index, task.getTargetPath());
                                        }

                                        @Override
                                        public void onError(DownloadTask task, Throwable e) {
                                        }

                                        @Override
                                        public void onRetry(DownloadTask task, Throwable e, int lengthSeeked, int contentLength) {
                                        }
                                    })
                                    .start();
                        }
                    }
                }).show();
            }
        });

        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // owner holds only for the room's own uid with ownerState 1. It is passed with
                // extraMenu == 1 to createLiveChangeDialog, and the switch below maps each clicked
                // position to an action.
                final boolean owner = api.roomId == UserSession.getUid() && roomInfo.ownerState == 1;
                moreMenuDialog = DialogFactory.createLiveChangeDialog(activity, isSilentOn, owner, roomInfo.extraMenu == 1, new BaseRecyclerAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, Object item, int position) {
                        switch (position) {
                            case 0:
                                moreMenuDialog.cancel();
                                modeListDialog = DialogFactory.createLiveModeDialog(activity, owner, new BaseRecyclerAdapter.ItemClickListener<LabelItem>() {
                                    @Override
                                    public void onItemClick(View view, LabelItem item, final int position) {
                                        // From mode 0, the positions are the target modes
                                        // themselves and position 0 is the current mode, so a
                                        // switch needs only a plain confirmation.
                                        if (KeyboardUtils.liveMode == 0) {
                                            if (position == 0) {
                                                ToastUtil.show("当前正处于该模式");
                                                return;
                                            }
                                            modeSwitchConfirmDialog = new ConfirmDialog(activity, true, "提示", "确认切换到" + item.name + "模式吗？", "确定", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    switchMode(position);//切换模式
                                                    modeSwitchConfirmDialog.cancel();
                                                    modeListDialog.cancel();
                                                }
                                            }, false);
                                            modeSwitchConfirmDialog.show();
                                        } else {
                                            if (position == 0 && KeyboardUtils.liveMode == 2) {
                                                ToastUtil.show("当前正处于该模式");
                                                return;
                                            } else if (position == 1 && KeyboardUtils.liveMode == 3) {
                                                ToastUtil.show("当前正处于该模式");
                                                return;
                                            }

                                            modeSwitchWarnDialog = new ConfirmDialog(activity, true, "提示",
                                                    "当前为" + item.name + "，切换模式会将麦上的用户下麦，确认切换吗？", "确定", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            switchMode(position == 0 ? 2 : 3);
                                                            modeSwitchWarnDialog.cancel();
                                                            modeListDialog.cancel();
                                                        }
                                                    }, false);
                                            modeSwitchWarnDialog.show();
                                        }
                                    }
                                });
                                modeListDialog.show();
                                break;
                            case 1://娶粉丝团
                                startActivityOf(LiveTakeFansActivity.class);
                                break;
                            case 2://编辑公告
                                // Request code 1 comes back through onActivityResultHandle, which
                                // stores the returned content extra as roomInfo.notice.
                                startIntentForResult(new Intent(activity, LiveEditRoomNoticeActivity.class).putExtra("content", roomInfo.notice)
                                        .putExtra("role", roomInfo.pageIndex + "")
                                        .putExtra("title", roomInfo.liveId), 1);
                                break;
                            case 3://禁音
                                // Same toggle as the silent button, except that turning mute on
                                // here closes the mic whenever micEnabled is set, with no seat
                                // check.
                                if (isSilentOn) {
                                    LiveAgoraEngine.setRemoteAudioMuted(false, silentImage);
                                    isSilentOn = false;
                                } else {
                                    LiveAgoraEngine.setRemoteAudioMuted(true, silentImage);
                                    isSilentOn = true;
                                    if (micEnabled) {
                                        setAnchorMic(false);
                                    }
                                }
                                moreMenuDialog.cancel();
                                break;
                            case 4://中奖消息显示
                                // showBoxPrize true means prize messages are currently off;
                                // message 1020 sets it with the closed toast. So the dialog then
                                // offers to turn them on and sends 0, and otherwise it sends 1.
                                // The menu closes only on success.
                                ConfirmDialog confirmDialog = new ConfirmDialog(activity, true, "提示", KeyboardUtils.showBoxPrize ? "确认开启直播间内公屏区果盒中奖消息显示吗？" : "确认关闭直播间内公屏区果盒中奖消息显示吗？",
                                        "取消", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new LoadTask(activity) {
                                            @Override
                                            public Object doInBackground() {
                                                return api.doShieldOper(KeyboardUtils.showBoxPrize ? 0 : 1);
                                            }

                                            @Override
                                            public void onPostExecute(View view, Object result) {
                                                if ((boolean) result) {
                                                    moreMenuDialog.cancel();
                                                }
                                            }
                                        };
                                    }
                                }, true);
                                confirmDialog.show();
                                break;
                            case 5://管理员
                                activity.startActivity(new Intent(activity, LiveRoomManageActivity.class).putExtra("type", 2));
                                break;
                            case 6:
                                // 踢人下麦
                                startActivityOf(LiveKickRoomActivity.class);
                                break;
                            // Room lock: a numeric password. On success it is stored in
                            // roomInfo.categoryName, which also pre-fills this dialog the next
                            // time it opens.
                            case 7:
                                // 房间加密
                                new InputDialog(activity, false, false, "锁房间", "密码", InputType.TYPE_CLASS_NUMBER, "确认", new InputDialog.InputCallback() {
                                    @Override
                                    public void onConfirm(View view, final InputDialog dialog, EditText inputView) {
                                        final String input = inputView.getText().toString();
                                        new LoadTask(activity) {
                                            @Override
                                            public Object doInBackground() {
                                                return api.modifyRoomPass(input);
                                            }

                                            @Override
                                            public void onPostExecute(View view, Object result) {
                                                if ((boolean) result) {
                                                    dialog.cancel();
                                                    roomInfo.categoryName = input;
                                                    ToastUtil.show("设置密码成功");
                                                }
                                            }
                                        };
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }, false, true, roomInfo.categoryName).show();
                                break;
                            case 8:
                                // 我的背包
                                startIntent(new Intent(activity, LiveRoomBagActivity.class)
                                        .putExtra("liveUid", api.roomId));
                                break;
                            case 9:
                                // Confirms the balloon toggle. A successful call only closes the
                                // menu; the visible change arrives with message 1024. Turning the
                                // balloon off needs a second confirmation.
                                ConfirmDialog confirmDialog2 = new ConfirmDialog(activity, true, "爆气球", "听众在直播间内送礼物可以给气球增加热力值，热气球充满热力值时就会起飞，同时向当前在麦位上的主播派送随机小礼物，礼物将按每位主播的周梯度进行收益结算。当热力值在一定时间内未持续增加时，热力值降逐渐减少。", KeyboardUtils.balloonOpen ? "关闭气球" : "开启气球", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (KeyboardUtils.balloonOpen) {
                                            new ConfirmDialog(activity, true, "提示", "关闭气球以后将无法获得 气球爆炸后的奖励", "取消", "确认关闭", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    new LoadTask(activity) {
                                                        @Override
                                                        public Object doInBackground() {
                                                            return api.setBalloonOpen(0);
                                                        }

                                                        @Override
                                                        public void onPostExecute(View view, Object result) {
                                                            if ((boolean) result) {
                                                                moreMenuDialog.cancel();
                                                            }
                                                        }
                                                    };
                                                }
                                            }, true).show();
                                        } else {
                                            new LoadTask(activity) {
                                                @Override
                                                public Object doInBackground() {
                                                    return api.setBalloonOpen(1);
                                                }

                                                @Override
                                                public void onPostExecute(View view, Object result) {
                                                    if ((boolean) result) {
                                                        moreMenuDialog.cancel();
                                                    }
                                                }
                                            };
                                        }
                                    }
                                }, true);
                                confirmDialog2.show();
                                break;
                        }
                    }
                });
                moreMenuDialog.show();
            }
        });

        // Binds the quiz-stage views first, because the mode code below uses leftPanel and
        // quizRightPanel.
        initViews2();
        switchVolumeView = findViewById(R.id.v_switch_volume);//点击麦克风开麦关麦
        micIcon = (ImageView) findViewById(R.id.iv_switch_volume);
        mySeatView = switchVolumeView;
        switchVolumeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless the user is seated. currentMicIndex is 1-based, so seat number 1
                // maps to index 0 of seats and micStateViews.
                if (!ready || currentMicIndex < 1) return;
                if (roomInfo.seats != null) {
                    toggleMic(roomInfo.seats[currentMicIndex - 1], micStateViews[currentMicIndex - 1], micIcon);
                }
            }
        });
        // The mic button shows only for a seated user who is not the room owner.
        if (roomId != UserSession.getUid() && ready) {
            switchVolumeView.setVisibility(View.VISIBLE);
        } else {
            switchVolumeView.setVisibility(View.GONE);
        }
        popularityText = (TextView) findViewById(R.id.tv_live_user_point);
        // Popularity above 10000 is shown in units of 10000 with a w suffix: 12345 shows 1.23w.
        // Above 1000000 one decimal is used, so 2500000 shows 250.0w.
        if (roomInfo.popularity > 10000) {
            popularityText.setText("人气值：" + String.format("%.2f", (double) roomInfo.popularity / 10000) + "w");
            if (roomInfo.popularity > 1000000) {
                popularityText.setText("人气值：" + String.format("%.1f", (double) roomInfo.popularity / 10000) + "w");
            }
        } else {
            popularityText.setText("人气值：" + roomInfo.popularity);
        }
        isBearMode = false;
        hasBearTag = false;
        leftPanel.setVisibility(View.GONE);//答题面板
        quizRightPanel.setVisibility(View.GONE);
        // pkScore holds the room's mode and is copied into KeyboardUtils.liveMode, which the rest
        // of the class reads. Mode 1 uses the bear panel and hides the exercise view; every other
        // mode shows it.
        KeyboardUtils.liveMode = roomInfo.pkScore;
        if (roomInfo.pkScore != 1) {
            exerciseView.setVisibility(View.VISIBLE);
            modeSwitchPanel.setVisibility(View.GONE);
            applyModeLayout(roomInfo.pkScore);
            if (titleBackListener != null) {
                titleBackListener.onItemSelected(roomInfo.pkScore, 0);
            }
        } else {
            applyModeLayout(1);
            exerciseView.setVisibility(View.GONE);
            modeSwitchPanel.setVisibility(View.VISIBLE);
        }
        switch (roomInfo.pkScore) {
            case 0:
                stateOverlay.setVisibility(View.GONE);
                break;
            // Bear mode gets its state from getAccompanyInfo. The overlay ends up INVISIBLE, so it
            // keeps its space without being drawn.
            case 1:
                new LoadTask(activity, false) {
                    @Override
                    public Object doInBackground() {
                        return api.getAccompanyInfo();
                    }

                    @Override
                    public void onPostExecute(View hud, Object response) {
                        if ((boolean) response) {
                            stateOverlay.setVisibility(View.VISIBLE);
                            stateOverlay.setVisibility(View.INVISIBLE);
                            if (titleBackListener != null) {
                                titleBackListener.onItemSelected(1, 0);
                            }
                            isBearMode = true;
                            setBearTopic(roomInfo.pkSubtitle, roomInfo.pkTitle, roomInfo.pkStatus);
                            bearCountText.setText(roomInfo.micStatus + "");
                            bearImage.clearAnimation();
                            isBearWaiting = false;
                            bearImage.setImageResource(R.drawable.ic_ning1);
                            bearProgressBar.setProgress(0);
                            bearAngle = 180;
                            // Only bearType values 1 to 3 set a picture on the first seat and mark
                            // hasBearTag. Any other value leaves hasBearTag false, as reset
                            // above.
                            switch (roomInfo.giftCount) {
                                case 1:
                                    ImageLoader.setImageRes(bearSeats[0], R.drawable.ic_bear_boy);
                                    hasBearTag = true;
                                    break;
                                case 2:
                                    hasBearTag = true;
                                    ImageLoader.setImageRes(bearSeats[0], R.drawable.ic_bear_girl);
                                    break;
                                case 3:
                                    hasBearTag = true;
                                    ImageLoader.setImageRes(bearSeats[0], R.drawable.ic_bear_friend);
                                    break;
                            }
                            // bannerType 1 means a small-love countdown is already running. The
                            // time left is countdownTotal - rankValue, and shareCount is a
                            // percentage for the big wave. Example: a total of 180 with rankValue
                            // 60 gives 120 s left and progress starting at 60/180.
                            if (roomInfo.bannerType == 1) {
                                countdownElapsed = 0;//用时
                                countdownRemaining = roomInfo.countdownTotal - roomInfo.rankValue;//剩余时间
                                countdownStart = roomInfo.countdownTotal;//总时长
                                handler.sendEmptyMessage(msgBearCountdown);//发送倒计时
                                waveHeader.setProgress(roomInfo.shareCount / 100f);
                            }
                        }
                    }
                };
                break;
            case 2:
                stateOverlay.setVisibility(View.VISIBLE);
                seatLine2View.setVisibility(View.GONE);
                break;
            case 3:
                stateOverlay.setVisibility(View.VISIBLE);
                seatLine2View.setVisibility(View.VISIBLE);
                animBitImage.setVisibility(View.VISIBLE);
                break;
            // Quiz mode: levelValue from fetchBlindInfo is the stage already reached, and each
            // case marks every earlier stage as done in bingSteps.
            case 4:
                stateOverlay.setVisibility(View.VISIBLE);
                seatLine2View.setVisibility(View.VISIBLE);
                leftPanel.setVisibility(View.VISIBLE);//答题左侧面板
                quizRightPanel.setVisibility(View.VISIBLE);
                new LoadTask(activity, false) {
                    @Override
                    public Object doInBackground() {
                        return api.fetchBlindInfo();
                    }

                    @Override
                    public void onPostExecute(View hud, Object response) {
                        if ((boolean) response) {
                            animBitImage.setVisibility(View.GONE);
                            roleName = "管理员";
                            answerModeLoaded = true;
                            switch (roomInfo.levelValue) {//判断开启答题的规则
                                case 1:
                                    bingSteps[0] = 1;
                                    showStage(1);
                                    break;
                                case 2:
                                    bingSteps[0] = 1;
                                    bingSteps[1] = 2;
                                    cpCenterText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center);
                                    cpLastText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center_w);
                                    cpOneImage.setImageResource(R.drawable.ic_live_start_y);
                                    cpTwoImage.setImageResource(R.drawable.ic_live_start_n);
                                    showStage(2);
                                    break;
                                case 3:
                                    bingSteps[0] = 1;
                                    bingSteps[1] = 2;
                                    bingSteps[2] = 3;
                                    cpCenterText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center);
                                    cpOneImage.setImageResource(R.drawable.ic_live_start_y);
                                    cpLastText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center);
                                    cpTwoImage.setImageResource(R.drawable.ic_live_start_y);
                                    // The label shows maxMicCount + 1, so 2 shows 第3题. isMuted
                                    // marks the quiz as ended, which changes the label and sets
                                    // answerState to 2.
                                    cpLastText.setText("第" + (roomInfo.maxMicCount + 1) + "题");
                                    if (roomInfo.isMuted) {
                                        cpLastText.setText("结束");
                                        answerState = 2;
                                    }
                                    showStage(3);
                                    break;
                            }
                        }
                    }
                };
                break;
        }
        // The room owner gets music, settings and sound effects. Others get sound effects only
        // while seated and music only outside mode 0.
        if (roomId == UserSession.getUid()) {
            modePanel.setVisibility(View.VISIBLE);//房主可以点击背景音乐
            settingView.setVisibility(View.VISIBLE);//房主可以设置房间
            musicXiaoView.setVisibility(View.VISIBLE);//房主有小舞唷
        } else {
            if (ready) {
                musicXiaoView.setVisibility(View.VISIBLE);
            } else {
                musicXiaoView.setVisibility(View.GONE);
            }
            settingView.setVisibility(View.GONE);//房间用户、听众点不到房间设置
            if (KeyboardUtils.liveMode != 0) {
                modePanel.setVisibility(View.VISIBLE);
            } else {
                modePanel.setVisibility(View.GONE);
            }
        }
        modePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Music needs a seat unless the user owns the room.
                if (!ready && roomId != UserSession.getUid()) {
                    ToastUtil.show("请先上麦再设置背景音乐");
                } else {
                    DialogFactory.createMusicDialog(activity).show();
                }
            }
        });
        // All three are hidden first, so a shorter list leaves no stale avatars; a list with more
        // than 3 entries shows none.
        for (int i = 0; i < 3; i++) {
            rankAvatars[i].setVisibility(View.GONE);
            rankKeyImages[i].setVisibility(View.GONE);
        }
        if (roomInfo.tagList != null && roomInfo.tagList.size() > 0) {
            switch (roomInfo.tagList.size()) {  //头像展示
                case 1:
                    rankKeyImages[2].setVisibility(View.VISIBLE);
                    rankAvatars[0].setVisibility(View.VISIBLE);
                    ImageLoader.loadAvatar(rankAvatars[0], roomInfo.tagList.get(0));
                    break;
                case 2:
                    rankAvatars[1].setVisibility(View.VISIBLE);
                    ImageLoader.loadAvatar(rankAvatars[1], roomInfo.tagList.get(1));
                    rankKeyImages[1].setVisibility(View.VISIBLE);
                    rankAvatars[0].setVisibility(View.VISIBLE);
                    ImageLoader.loadAvatar(rankAvatars[0], roomInfo.tagList.get(0));
                    break;
                case 3:
                    rankAvatars[1].setVisibility(View.VISIBLE);
                    ImageLoader.loadAvatar(rankAvatars[1], roomInfo.tagList.get(1));
                    rankAvatars[2].setVisibility(View.VISIBLE);
                    ImageLoader.loadAvatar(rankAvatars[2], roomInfo.tagList.get(2));
                    rankKeyImages[0].setVisibility(View.VISIBLE);
                    rankAvatars[0].setVisibility(View.VISIBLE);
                    ImageLoader.loadAvatar(rankAvatars[0], roomInfo.tagList.get(0));
                    break;
            }
        }
        // With no theme name, the default images load. Otherwise themeImages is a comma list. With
        // exactly 4 parts, parts 3, 2 and 1 go to bgTwo, bgThree and bgFour. With 3 or more, parts
        // 0, 2 and 1 go to onShareInfo. These views live in the bear panel, which applyModeLayout
        // has already inflated above.
        if (TextUtils.isEmpty(roomInfo.themeName)) {
            titleBackListener.onShareInfo(0, roomInfo.themeName, "https://cdn.example/img/files1/2019/07/24/11/7962669150764281783.png", "https://cdn.example/img/files1/2019/07/22/19/8354504723610045918.png", "https://cdn.example/img/files1/2019/07/22/19/6549416499551390564.png");
            ImageLoader.loadImage(bgTwo, "https://cdn.example/img/files1/2019/07/22/19/6036765635574801067.png");
            ImageLoader.loadImage(bgFour, "https://cdn.example/img/files1/2019/07/22/19/6549416499551390564.png");
            ImageLoader.loadImage(bgThree, "https://cdn.example/img/files1/2019/07/22/19/8354504723610045918.png");
        } else {
            String al = roomInfo.themeImages;
            if (!TextUtils.isEmpty(al)) {
                String[] split = al.split(",");
                if (split.length == 4) {
                    ImageLoader.loadImage(bgTwo, split[3]);
                    ImageLoader.loadImage(bgThree, split[2]);
                    ImageLoader.loadImage(bgFour, split[1]);
                }
                if (split.length >= 3) {
                    titleBackListener.onShareInfo(0, roomInfo.themeName, split[0], split[2], split[1]);
                }
            }
        }

        // weekRank 1 starts with showBoxPrize true, the state in which prize messages are off.
        if (roomInfo.weekRank == 1) {
            KeyboardUtils.showBoxPrize = true;
        } else {
            KeyboardUtils.showBoxPrize = false;
        }
        balloonView = findViewById(R.id.v_live_qiu);
        balloonCountText = (TextView) findViewById(R.id.tv_ya);
        balloonUnitText = (TextView) findViewById(R.id.tv_ya1);
        qiuMsgImage = (ImageView) findViewById(R.id.iv_qiu_msg);
        balloonIcon = (ImageView) findViewById(R.id.iv_qiu);
        // Both animations are loaded only once; balloonInAnim is reused in the 1025 fly-off.
        if (balloonInAnim == null) {
            balloonInAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_live_qiu_big);
            balloonOutAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_live_qiu_big2);
            balloonView.startAnimation(balloonInAnim);
        }
        if (roomInfo.taskCount == 1) {//气球爆炸开关
            KeyboardUtils.balloonOpen = true;
            balloonView.setVisibility(View.VISIBLE);
            balloonCountText.setText(roomInfo.commentCount + "");
            setAnimFirst(balloonView);
            // Balloon size grows with commentCount / rewardCount, from 61 × 50 dp at 0 to 97 × 95
            // dp at 1. Example: a ratio of 0.5 gives height 79 and width 72 (72.5 truncated by the
            // int cast).
            double last = 61d + roomInfo.commentCount / (double) roomInfo.rewardCount * 36d;
            double width = 50d + roomInfo.commentCount / (double) roomInfo.rewardCount * 45;
            balloonIcon.getLayoutParams().height = DensityUtil.dp((int) last);
            balloonIcon.getLayoutParams().width = DensityUtil.dp((int) width);
        } else {//气球爆炸开关
            KeyboardUtils.balloonOpen = false;
            balloonView.clearAnimation();
            balloonView.setVisibility(View.GONE);
        }
        balloonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled for 2 s while the hint image shows, so repeated taps do not stack more
                // timers.
                balloonView.setEnabled(false);
                qiuMsgImage.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        balloonView.setEnabled(true);
                        qiuMsgImage.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        });
        // Created once. Message 1025 sets the value to 1 (half scale) and the end value to 0, so
        // the balloon springs back to full size. With tension 100 and friction 1 it overshoots
        // before settling.
        if (scaleSpring == null) {
            scaleSpring = SpringSystem.create().createSpring();
            scaleSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(100, 1));
            scaleSpring.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    float value = (float) spring.getCurrentValue();
                    float scale = 1f - (value * 0.5f);
                    balloonView.setScaleX(scale);
                    balloonView.setScaleY(scale);
                }
            });
        }
        KeyboardUtils.pendingRefresh = false;
    }

    /**
     * Binds the quiz stage row and micIcon2, starts bingSteps at stage one, and wires the three
     * stage buttons. The buttons act only for the quiz host, roomInfo.hostUid.
     */
    public void initViews2() {
        cpBeginText = findViewById(R.id.tv_cp_begin);
        centerTab = cpBeginText;
        cpCenterText = findViewById(R.id.tv_cp_center);
        cpLastText = findViewById(R.id.tv_cp_last);
        cpOneImage = findViewById(R.id.iv_cp_one);
        cpTwoImage = findViewById(R.id.iv_cp_two);
        leftPanel = findViewById(R.id.v_seat_start);
        quizRightPanel = findViewById(R.id.v_seat_bottom);
        answerAvatar1 = findViewById(R.id.iv_love_center_1);
        answerAvatar2 = findViewById(R.id.iv_love_center_2);
        answerAvatar3 = findViewById(R.id.iv_love_center_3);
        answerAvatar4 = findViewById(R.id.iv_love_center_4);
        beginView = findViewById(R.id.v_begin);
        centerView = findViewById(R.id.v_center);
        extraView = findViewById(R.id.v_last);
        beginImage = findViewById(R.id.iv_begin);
        centerImage = findViewById(R.id.iv_center);
        lastImage = findViewById(R.id.iv_last);

        micIcon2 = findViewById(R.id.iv_switch_take);
        // micIcon2 follows gameStarted. The flag and icon change only when MicController reports
        // success, and the busy mark shows while the mic is closed.
        micIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameStarted) {
                    if (MicController.closeMic()) {
                        gameStarted = !gameStarted;
                        micIcon2.setImageResource(R.drawable.ic_live_mai_no);
                        anchorBusy.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (MicController.openMic()) {
                        gameStarted = !gameStarted;
                        micIcon2.setImageResource(R.drawable.ic_live_mai_yes);
                        anchorBusy.setVisibility(View.GONE);
                    }
                }
            }

        });

        answerOptionViews = new SimpleDraweeView[8];
        answerOptionViews[0] = findViewById(R.id.iv_ask1);
        answerOptionViews[1] = findViewById(R.id.iv_ask2);
        answerOptionViews[2] = findViewById(R.id.iv_ask3);
        answerOptionViews[3] = findViewById(R.id.iv_ask4);
        answerOptionViews[4] = findViewById(R.id.iv_ask5);
        answerOptionViews[5] = findViewById(R.id.iv_ask6);
        answerOptionViews[6] = findViewById(R.id.iv_ask7);
        answerOptionViews[7] = findViewById(R.id.iv_ask8);

        bingSteps[0] = 1;
        bingSteps[1] = 0;
        bingSteps[2] = 0;

        // Stage one resets answerState to 1 before sending operation 1, so a restart does not
        // carry the ended state.
        beginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomInfo.hostUid == UserSession.getUid()) {
                    answerState = 1;
                    setBingOper(1);
                }
            }
        });
        centerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stage two cannot be sent once stage three is reached, and is ignored when stage
                // two is already active.
                if (roomInfo.hostUid == UserSession.getUid()) {
                    if (bingSteps[2] != 0) {
                        ToastUtil.show("不可越过中间步骤");
                        return;
                    }
                    if (bingSteps[1] != 0) {
                        return;
                    }
                    setBingOper(2);
                }
            }
        });
        extraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last button needs stage two first. Before stage three it sends operation 3
                // and relabels itself 开始答题; after that it sends 4.
                if (roomInfo.hostUid == UserSession.getUid()) {
                    if (bingSteps[1] == 0) {
                        ToastUtil.show("不可越过中间步骤");
                        return;
                    }
                    if (bingSteps[2] != 0) {
                        setBingOper(4);
                    } else {
                        setBingOper(3);
                        cpLastText.setText("开始答题");
                    }
                }
            }
        });
    }

    /**
     * Shows exactly one of the three stage images for stage 1, 2 or 3 and loads the same animation
     * into it. Stage 1 also puts the placeholder back on the four quiz avatars. Other values
     * change nothing.
     */
    private void showStage(int stage) {
        switch (stage) {
            case 1:
                beginImage.setVisibility(View.VISIBLE);
                centerImage.setVisibility(View.GONE);
                lastImage.setVisibility(View.GONE);
                ImageLoader.loadImage(beginImage, "https://cdn.app.example/img/files1/2019/03/29/10/7802491376606626343.gif");
                ImageLoader.loadImage(answerAvatar1, "https://cdn.app.example/img/files1/2019/06/25/17/6816644001014594117.png");
                ImageLoader.loadImage(answerAvatar2, "https://cdn.app.example/img/files1/2019/06/25/17/6816644001014594117.png");
                ImageLoader.loadImage(answerAvatar3, "https://cdn.app.example/img/files1/2019/06/25/17/6816644001014594117.png");
                ImageLoader.loadImage(answerAvatar4, "https://cdn.app.example/img/files1/2019/06/25/17/6816644001014594117.png");
                break;
            case 2:
                beginImage.setVisibility(View.GONE);
                centerImage.setVisibility(View.VISIBLE);
                lastImage.setVisibility(View.GONE);
                ImageLoader.loadImage(centerImage, "https://cdn.app.example/img/files1/2019/03/29/10/7802491376606626343.gif");
                break;
            case 3:
                beginImage.setVisibility(View.GONE);
                centerImage.setVisibility(View.GONE);
                lastImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(lastImage, "https://cdn.app.example/img/files1/2019/03/29/10/7802491376606626343.gif");
                break;
        }
    }

    /**
     * Starts the room's chat and timers. It seeds the chat with the online list plus the system,
     * activity and entry messages, and starts the stepped insert, gift drop, volume, clock and
     * heartbeat loops. It also registers this view with MessageManager and loads the gift panel.
     */
    @Override
    protected void refreshHeader() {
        queueSize = 0;
        curIndex = 0;

        enterEffectQueue = new ArrayList<>();
        // pendingList is onlineUsers itself, so the notices added below land in that list too.
        pendingList = onlineUsers;
        messageList = new ArrayList<>();
        // Starts the msgQueuePlay loop, which then keeps itself going.
        handler.sendEmptyMessageDelayed(msgQueuePlay, 2600);


        if (pendingList == null) pendingList = new ArrayList<>();
        chatAdapter.setData(messageList);

        ChatMessage2 chatMessageAdmin = new ChatMessage2();
        // Room notices use type 100 and userId -100 to tell them apart from user messages.
        chatMessageAdmin.messageType = 100;
        chatMessageAdmin.userId = -100;
        chatMessageAdmin.messageText = systemNotice;
        pendingList.add(chatMessageAdmin);

        if (!TextUtils.isEmpty(serverNote)) {
            // Removes literal backslash-n pairs from the server note before showing it.
            serverNote = serverNote.replace("\\n", "");
            ChatMessage2 chatMessageAdmin1 = new ChatMessage2();
            chatMessageAdmin1.messageType = 100;
            chatMessageAdmin1.userId = -100;
            chatMessageAdmin1.messageText = "活动通知：" + serverNote;
            pendingList.add(chatMessageAdmin1);
        }

        //不是自己的房间，进直播间进场效果
        if (!(roomInfo.roomType == 1) && !(roomId == UserSession.getUid())) {
            // Entry message for a visitor whose room type is not 1; the owner gets the same one in
            // the next block. serverTime holds the entrant's uid, bubbleUrl the name the banner
            // shows, bubbleText the avatar and itemIndex the wealth level.
            ChatMessage2 chatMessageEnter = new ChatMessage2();
            chatMessageEnter.messageType = 5;
            chatMessageEnter.serverTime = UserSession.getUid();
            chatMessageEnter.roomNo = roomInfo.openTime;
            chatMessageEnter.bubbleUrl = UserSession.getUser().name;
            chatMessageEnter.bubbleText = UserSession.getUser().head;
            chatMessageEnter.itemIndex = UserSession.getUser().wealthLevel;
            chatMessageEnter.roomTitle = roomInfo.roomTitle;
            chatMessageEnter.roomType = roomInfo.roomType;
            chatMessageEnter.roomBadge = roomInfo.clipTitle;
            chatMessageEnter.roomBadgeColor = roomInfo.clipUrl;
            chatMessages.add(chatMessageEnter);
            // Starts the banner loop only when it is not running already.
            if (!isMicRequested) {
                handler.sendEmptyMessageDelayed(msgEnterNotice, 1000);
            }

            enqueueEnterEffect(chatMessageEnter);
        }
        if (roomId == UserSession.getUid()) {//自己房间显示进场效果
            ChatMessage2 chatMessageEnter = new ChatMessage2();
            chatMessageEnter.messageType = 5;
            chatMessageEnter.serverTime = UserSession.getUid();
            chatMessageEnter.roomNo = roomInfo.openTime;
            chatMessageEnter.bubbleUrl = UserSession.getUser().name;
            chatMessageEnter.bubbleText = UserSession.getUser().head;
            chatMessageEnter.itemIndex = UserSession.getUser().wealthLevel;
            chatMessageEnter.roomTitle = roomInfo.roomTitle;
            chatMessageEnter.roomType = roomInfo.roomType;
            chatMessageEnter.roomBadge = roomInfo.clipTitle;
            chatMessageEnter.roomBadgeColor = roomInfo.clipUrl;
            chatMessages.add(chatMessageEnter);
            if (!isMicRequested) {
                handler.sendEmptyMessageDelayed(msgEnterNotice, 1000);
            }

            enqueueEnterEffect(chatMessageEnter);
        }
        // Starts stepping the queue into the chat list, one message every 500 ms.
        if (pendingList != null && pendingList.size() > 0) {
            queueSize = pendingList.size();
            handler.sendEmptyMessage(msgStepQueue);
        }

        scrollToBottom(0);

        pendingMessages = new ArrayList<>();

        // false marks this first load, which also takes speakerOn from the user's own seat.
        onLiveStateChanged(false);

        MessageManager.getInstance().currentRoomUid = roomId;
        MessageManager.getInstance().roomEventListener = this;
        // Starts the self-rescheduling loops for small gifts, volumes and the live clock.
        handler.sendEmptyMessage(msgToggleMode);
        handler.sendEmptyMessage(msgHeaderRefresh);
        handler.sendEmptyMessage(msgTimeTick);

        // First heartbeat after 10 s; later intervals come from the server.
        onModeChanged(10);
        // For an anchor outside micOnlyMode, a long press on the anchor head shows the nameplate.
        if (UserSession.isAnchor() && !micOnlyMode) {
            NameplateManager.getInstance().bindUserInfoLongClick(activity, anchorHead, roomInfo.anchorUid, roomInfo.anchorName);
        }

        //获得礼物list
        new LoadTask(activity, false) {

            @Override
            public Object doInBackground() {
                return api.getGiftList(0);
            }

            @Override
            public void onPostExecute(View view, Object result) {

                // The gift list loads first, then magic info. The panel is built only once both
                // have loaded.
                pendingCache = (ApiResultList) result;
                if (pendingCache == null) {
                    ToastUtil.show("未获取礼物列表");
                    return;
                }

                new LoadTask(activity, false) {
                    @Override
                    public Object doInBackground() {
                        return api.getMagicInfo();
                    }

                    @Override
                    public void onPostExecute(View view, Object result) {
                        MagicInfo magicResult = (MagicInfo) result;
                        giftList = magicResult.list;
                        shellList = magicResult.shell_list;

                        if (giftDialog == null) {
                            giftDialog = new GiftPanel2(activity, true, R.layout.dialog_live_giftlist, giftList, shellList, pendingCache, new GiftPanel2.GiftPanelListener() {
                                @Override
                                public void onSendGift(GiftItem giftItem, int type, String giftName, int count) {
                                    giftDialog.cancel();

                                    // Types 2 and 3 go through sendGiftByType with the flag true.
                                    // Other types go through applyGroup with keepGiftDialogOpen as
                                    // the flag.
                                    if (type == 2 || type == 3) {
                                        sendGiftByType(new GiftSendRequest(roomInfo.anchorUid, giftItem, count, true, giftName), type);
                                    } else {
                                        if (keepGiftDialogOpen) {
                                            applyGroup(new GiftSendRequest(roomInfo.anchorUid, giftItem, count, true, giftName), type, false);
                                        } else {
                                            applyGroup(new GiftSendRequest(roomInfo.anchorUid, giftItem, count, false, giftName), type, false);
                                        }
                                    }
                                }

                                @Override
                                public void onSelectAll(boolean isAllSelected) {
                                    keepGiftDialogOpen = isAllSelected;
                                }

                                @Override
                                public void onMoreClick() {
                                    giftDialog.cancel();
                                    openGiftBox();
                                }
                            });

                        } else if (pendingCache != null && pendingCache.size() > 0 && api.updated) {
                            giftDialog.setupGiftPages(pendingCache);
                        }
                    }
                };
            }
        };
    }

    /**
     * Takes a fresh roomInfo from the server. Before replacing the old one, it writes the user's
     * uid into the new seats at the old own seat's index, so isSelf still matches there and
     * handleSeatState can see a leave. onLiveStateChanged(true) then redraws on the UI thread.
     */
    @Override
    protected void applyRoomInfo(LiveRoomInfo roomInfo) {
        try {
            // getMySeat still reads the old roomInfo here. If the new seats lack that index, the
            // catch skips the copy.
            if (getMySeat() != null) {
                roomInfo.seats[getMySeat().seat].uid = UserSession.getUid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.roomInfo = roomInfo;

        runOnUi(new Runnable() {
            @Override
            public void run() {
                onLiveStateChanged(true);
                Logger.log(tag, "onRecoverLive sucess");

            }
        });
    }

    /**
     * Rebuilds the anchor header and every seat from roomInfo, then refreshes seatList, the voice
     * engine's users, the ranking and the owner's mic. refreshRank is false only for the first
     * call, from refreshHeader.
     */
    @Override
    protected void onLiveStateChanged(boolean refreshRank) {
        refreshSeats();
        onResumeHook();
        postEmpty();

        // null only reloads the stored bubble avatar into giftView.
        pushGiftMessage(null);

        if (!refreshRank) {
            SeatUser speakerChecking = getMySeat();
            if (speakerChecking != null) speakerOn = speakerChecking.busy;
        }

        seatList.clear();
        // Index 0 of seatList: in quiz mode with a host set, it is the host, marked reserved.
        // Otherwise it is the anchor, with closeHint as its avatar and inviteUrl as its frame.
        if (KeyboardUtils.liveMode == 4) {
            if (roomInfo.hostUid != 0) {
                SeatUser seats = new SeatUser(-1);
                seats.head = roomInfo.hostAvatar;
                seats.name = roomInfo.hostName;
                seats.decorationUrl = roomInfo.hostFrame;
                seats.uid = roomInfo.hostUid;
                seats.mute = false;
                seats.reserved = true;
                seatList.add(seats);

            } else {
                SeatUser seats = new SeatUser(-1);
                seats.head = roomInfo.closeHint;
                seats.name = roomInfo.anchorName;
                seats.decorationUrl = roomInfo.inviteUrl;
                seats.uid = roomInfo.anchorUid;
                seats.mute = false;
                seats.reserved = false;
                seatList.add(seats);
            }
        } else {
            SeatUser seats = new SeatUser(-1);
            seats.head = roomInfo.closeHint;
            seats.name = roomInfo.anchorName;
            seats.decorationUrl = roomInfo.inviteUrl;
            seats.uid = roomInfo.anchorUid;
            seats.mute = false;
            seatList.add(seats);
        }

        if (roomInfo.seats != null) {
            // Seats are appended in order, so seat i lands at seatList index i + 1. Each seat is
            // checked against the user's own mic state and redrawn.
            for (SeatUser s : roomInfo.seats) {
                seatList.add(s);
                handleSeatState(s);
                updateSeatView(s);

                LiveAgoraEngine.addMessageUser(s);
            }
        }

        refreshSeatStatus();
        refreshGiftPanel();

        loadRanking();

        // Once the seats are known, the owner's mic state is restored if MicController asks for
        // it.
        if (api.roomId == UserSession.getUid() && MicController.needRestore) {
            MicController.restore();
        }

    }

    /**
     * Fetches the rank list on a worker, then reads roomInfo.rankList instead of the returned
     * value. A non-empty list refreshes the top users using the room's own rank.
     */
    public void loadRanking() {
        new LoadTask(activity, false) {
            @Override
            public Object doInBackground() {
                return api.fetchRankList(0, 0);
            }

            @Override
            public void onPostExecute(View view, Object result) {
                if (roomInfo.rankList != null && roomInfo.rankList.size() > 0) {
                    refreshSeatState(null);
                }
            }
        };
    }

    /**
     * Redraws the anchor header and keeps micOnlyMode equal to isSelf for the current user,
     * opening or closing the mic when that changes. It also shows the anchor's dice when a roll is
     * stored.
     */
    @Override
    protected void refreshSeats() {
        api.onRoomStateChanged(roomId, roomInfo.closeHint, roomInfo.liveId);
        ImageLoader.loadAvatar(anchorHead, roomInfo.closeHint);
        if (TextUtils.isEmpty(roomInfo.inviteUrl)) {
            anchorInvite.setVisibility(View.GONE);
        } else {
            anchorInvite.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(anchorInvite, roomInfo.inviteUrl);
        }
        if (!TextUtils.isEmpty(roomInfo.anchorName)) {
            anchorNameText.setText(roomInfo.anchorName);
        }
        postEmptyTask();
        // Leaving micOnlyMode closes and disables the mic. Entering it shows the tip, clears ready
        // and speakerOn, and opens and enables the mic.
        if (micOnlyMode && !isSelf(UserSession.getUid())) {
            micOnlyMode = false;
            setAnchorMic(false);
            MicController.setMicEnabled(false);
        } else if (!micOnlyMode && isSelf(UserSession.getUid())) {
            micOnlyMode = true;
            showMicTip();
            ready = false;
            speakerOn = false;
            setAnchorMic(true);
            MicController.setMicEnabled(true);
        }

        // A stored roll has replayCount 6 and a three-digit countdown, with one digit per die.
        // Example: 416 gives 4, 1 and 6. Only the anchor sees the values; others see 0 on each
        // die.
        if (roomInfo.replayCount == 6 && roomInfo.countdown >= 100) {
            countdownView2.setVisibility(View.VISIBLE);
            if (roomInfo.anchorUid == UserSession.getUid()) {
                api.showDice(roomInfo.countdown / 100, anchorGame1);
                api.showDice(roomInfo.countdown % 100 / 10, anchorGame2);
                api.showDice(roomInfo.countdown % 10, anchorGame3);
            } else {
                api.showDice(0, anchorGame1);
                api.showDice(0, anchorGame2);
                api.showDice(0, anchorGame3);
            }
        }

    }

    /**
     * Switches between the bear panel (game 1) and the main layout. It re-points the anchor views
     * and every seat-0 view to the chosen layout's copies and wires their clicks again. The first
     * call also inflates the panel and wires its own controls, and every call reloads the anchor
     * header.
     */
    public void applyModeLayout(int game) {
        if(livePanel == null) {
            shakeAnimation = new TranslateAnimation(-DensityUtil.dp(2), DensityUtil.dp(2), 0, 0);
            shakeAnimation.setDuration(100);
            // Repeats forever, reversing every 100 ms, until bearImage.clearAnimation is called.
            shakeAnimation.setRepeatCount(-1);
            shakeAnimation.setFillAfter(false);
            shakeAnimation.setRepeatMode(Animation.REVERSE);

            livePanel = bearViewStub.inflate();
            waveHeader = livePanel.findViewById(R.id.waveHeader);
            bearTitle = livePanel.findViewById(R.id.tv_bear_title);
            bearTitle.setSelected(true);
            bearTag = livePanel.findViewById(R.id.tv_bear_tag);
            bearIcon = livePanel.findViewById(R.id.iv_bear_ic);
            bearMusicView = livePanel.findViewById(R.id.v_bear_music);
            bearBackView = livePanel.findViewById(R.id.v_bear_back);
            bearProgressBar = livePanel.findViewById(R.id.pb_live_xin);
            bearImage = livePanel.findViewById(R.id.iv_lemon);
            bearCountText = livePanel.findViewById(R.id.tv_lemon_number);
            countdownText2 = livePanel.findViewById(R.id.tv_small_love_time);
            loveAnimView = livePanel.findViewById(R.id.iv_love_anim);
            twoClickView = livePanel.findViewById(R.id.v_two_click);
            loveAnimDrawable = (AnimationDrawable) loveAnimView.getDrawable();
            bgThree = livePanel.findViewById(R.id.iv_pbg_three);
            bgTwo = livePanel.findViewById(R.id.iv_pbg_two);
            bgFour = livePanel.findViewById(R.id.iv_pbg_four);
            waveHeader.setWaves(TextUtils.join(" ", Arrays.asList(waveTexts)));
            smallLoveWave = livePanel.findViewById(R.id.wh_small_love);
            isBearWaiting = false;
            bearProgressBar.setColorArray(new int[]{0xFF00FF00, 0xFFFFFF00});

            bigSmallView = livePanel.findViewById(R.id.v_live_big_small);
            smallBigView = livePanel.findViewById(R.id.iv_small_big);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_love_big_small);
            if(animation != null) {
                smallBigView.startAnimation(animation);
            }

            bearBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelf(UserSession.getUid())) {
                        startIntent(new Intent(activity, LiveRoomTopicActivity.class)
                                .putExtra("nameTag", bearTag.getText().toString())
                                .putExtra("title", bearTitle.getText().toString()));
                    }
                }
            });

            bearTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelf(UserSession.getUid())) {
                        startIntent(new Intent(activity, LiveRoomTopicActivity.class)
                                .putExtra("nameTag", bearTag.getText().toString())
                                .putExtra("title", bearTitle.getText().toString()));
                    }
                }
            });

            bearMusicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ready && roomId != UserSession.getUid()) {
                        ToastUtil.show("请先上麦再设置背景音乐");
                    } else {
                        DialogFactory.createMusicDialog(activity).show();
                    }
                }
            });

            bearImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A ripe lemon is picked. Before that, the toast shows bearAngle as the
                    // seconds left.
                    if (isBearWaiting) {
                        ripenLemon();
                    } else {
                        ToastUtil.show("柠檬将在在" + bearAngle + "秒后成熟");
                    }
                }
            });

            countdownText2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the isSelf user or a seated user can act. While time remains, the tap
                    // only flashes a hint for 1 s.
                    if (isSelf(UserSession.getUid())||ready) {
                        if (countdownRemaining>0){
                            twoClickView.setVisibility(View.VISIBLE);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    twoClickView.setVisibility(View.GONE);
                                }
                            },1000);
                        }else {
                            new LoadTask<Boolean>(activity, false) {
                                @Override
                                public Boolean doInBackground() {
                                    return api.clickSmallLove();

                                }

                                @Override
                                public void onPostExecute(View progressView, Boolean result) {
                                    // A true result hides the button and shows 等待回应, unless
                                    // api.cpClicked is already set.
                                    if(result && !api.cpClicked) {
                                        bigSmallView.setVisibility(View.GONE);
                                        countdownText2.setText("等待回应");
                                    }
                                }
                            };
                        }
                    }
                }
            });
        }

        // Mode 1 moves the small-gift slots to the bear layout and restarts the lemon timer.
        // Removing any pending msgCountdown first keeps a single loop running.
        if(game == 1) {
            effectPlayer.layoutSmallGiftSlots(1);
            handler.removeMessages(msgCountdown);
            handler.sendEmptyMessage(msgCountdown);
            anchorMic = true;
            livePanel.setVisibility(View.VISIBLE);
            waveHeader.setProgress(0);
            smallLoveWave.setProgress(0);

            // From here the anchor and seat-0 views are the panel's copies. Seat 0 starts with the
            // plain seat picture and an empty topic.
            anchorHead = livePanel.findViewById(R.id.iv_anchor_head);
            anchorHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showManageMenu();
                }
            });
            anchorBusy = livePanel.findViewById(R.id.v_anchor_busy);
            anchorBusy.setVisibility(View.GONE);
            anchorVolume = livePanel.findViewById(R.id.v_anchor_volum);
            anchorVolume.setVolumeRange(48, 78);
            anchorNameText = livePanel.findViewById(R.id.tv_anchor_name);
            anchorGame = livePanel.findViewById(R.id.iv_anchor_game);
            countdownView2 = livePanel.findViewById(R.id.v_my_dice);
            anchorDicePanel = countdownView2;
            anchorGame1 = livePanel.findViewById(R.id.iv_anchor_game_1);
            anchorGame2 = livePanel.findViewById(R.id.iv_anchor_game_2);
            anchorGame3 = livePanel.findViewById(R.id.iv_anchor_game_3);
            anchorInvite = livePanel.findViewById(R.id.iv_anchor_invite);

            seatViews[0] = livePanel.findViewById(R.id.v_seat_1);
            bearSeats[0] = livePanel.findViewById(R.id.iv_seat_head_1);
            seatInviteImages[0] = livePanel.findViewById(R.id.iv_seat_invite1);
            diceViews[0] = livePanel.findViewById(R.id.v_dice_1);
            diceImages[0] = livePanel.findViewById(R.id.iv_game_1_1);
            diceImages[1] = livePanel.findViewById(R.id.iv_game_1_2);
            diceImages[2] = livePanel.findViewById(R.id.iv_game_1_3);
            seatNameTexts[0] = livePanel.findViewById(R.id.tv_seat_name_1);
            micVolumViews[0] = livePanel.findViewById(R.id.v_mic_volum_1);
            micStateViews[0] = livePanel.findViewById(R.id.v_mic_state_1);
            seatGameImages[0] = livePanel.findViewById(R.id.iv_game_1);
            seatPoints[0] = livePanel.findViewById(R.id.tv_seat_points_1);
            maiNumbers[0] = livePanel.findViewById(R.id.tv_mai_number1);
            goldViews[0] = livePanel.findViewById(R.id.v_gold1);

            micVolumViews[0].setVolumeRange(40, 78);
            ImageLoader.setImageRes(bearSeats[0], R.drawable.ic_live_fun_seat);
            setBearTopic("", "", 0);
            micStateViews[0].setBackground(null);
        } else {
            // Mode 0 uses the older slot layout; every other mode clears small gifts.
            if(game == 0) {
                effectPlayer.layoutLegacySlots();
            } else {
                effectPlayer.clearSmallGifts();
            }
            anchorMic = false;
            livePanel.setVisibility(View.GONE);

            anchorHead = findViewById(R.id.iv_anchor_head);
            anchorHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showManageMenu();
                }
            });
            anchorBusy = findViewById(R.id.v_anchor_busy);
            anchorBusy.setVisibility(View.GONE);
            anchorVolume = findViewById(R.id.v_anchor_volum);
            anchorVolume.setVolumeRange(68, 88);
            anchorNameText = findViewById(R.id.tv_anchor_name);
            anchorGame = findViewById(R.id.iv_anchor_game);
            countdownView2 = findViewById(R.id.v_my_dice);
            anchorDicePanel = countdownView2;
            anchorGame1 = findViewById(R.id.iv_anchor_game_1);
            anchorGame2 = findViewById(R.id.iv_anchor_game_2);
            anchorGame3 = findViewById(R.id.iv_anchor_game_3);
            anchorInvite = findViewById(R.id.iv_anchor_invite);

            seatViews[0] = findViewById(R.id.v_seat_1);
            bearSeats[0] = findViewById(R.id.iv_seat_head_1);
            seatInviteImages[0] = findViewById(R.id.iv_seat_invite1);
            diceViews[0] = findViewById(R.id.v_dice_1);
            diceImages[0] = findViewById(R.id.iv_game_1_1);
            diceImages[1] = findViewById(R.id.iv_game_1_2);
            diceImages[2] = findViewById(R.id.iv_game_1_3);
            seatNameTexts[0] = findViewById(R.id.tv_seat_name_1);
            micVolumViews[0] = findViewById(R.id.v_mic_volum_1);
            micStateViews[0] = findViewById(R.id.v_mic_state_1);
            seatGameImages[0] = findViewById(R.id.iv_game_1);
            seatPoints[0] = findViewById(R.id.tv_seat_points_1);
            maiNumbers[0] = findViewById(R.id.tv_mai_number1);
            goldViews[0] = findViewById(R.id.v_gold1);

            micVolumViews[0].setVolumeRange(40, 78);
            // A SeatUser built with 0 and state 0 redraws seat 0 as empty in the main layout.
            SeatUser s = new SeatUser(0);
            s.state = 0;
            updateSeatView(s);
        }

        ImageLoader.loadAvatar(anchorHead, roomInfo.closeHint);
        if(TextUtils.isEmpty(roomInfo.inviteUrl)) {
            anchorInvite.setVisibility(View.GONE);
        } else {
            anchorInvite.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(anchorInvite, roomInfo.inviteUrl);
        }
        if(!TextUtils.isEmpty(roomInfo.anchorName)) {
            anchorNameText.setText(roomInfo.anchorName);
        }

        // The listeners are set again because the views above may be new instances.
        countdownView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserSession.getUid() == roomId) {
                    new LoadTask<Object>(activity, false, "开球中...") {
                        @Override
                        public Object doInBackground() {
                            return api.startGame(6, 2);
                        }

                        @Override
                        public void onFinish(View progressView) {
                            gameBusy = false;
                        }

                        @Override
                        public void onPostExecute(View progressView, Object result) {

                        }
                    };
                }
            }
        });
        // Seat 0's dice roll only when the user's own seat is index 0.
        diceViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getMySeat() != null && getMySeat().seat == 0) {
                    new LoadTask<Object>(activity, false, "开球中...") {
                        @Override
                        public Object doInBackground() {
                            return api.startGame(6, 2);
                        }

                        @Override
                        public void onFinish(View progressView) {
                            gameBusy = false;
                        }

                        @Override
                        public void onPostExecute(View progressView, Object result) {

                        }
                    };
                }
            }
        });

        bearSeats[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSeatClick(0);
            }
        });
    }

    /**
     * Shows a bear-panel topic. An empty tag falls back to the default background, the 话题 label
     * and the icon. Otherwise style 1 picks the yellow background and any other style the red one,
     * and the tag replaces the icon. The title is always set.
     */
    private void setBearTopic(String title, String tag, int style) {
        if (TextUtils.isEmpty(tag)) {
            bearBackView.setBackgroundResource(R.drawable.shape_live_fun_notice_bg);
            bearTag.setText("话题");
            bearIcon.setVisibility(View.VISIBLE);
        } else {
            if (style == 1) {
                bearBackView.setBackgroundResource(R.drawable.shape_yellow_top_bottom_round10);
            } else {
                bearBackView.setBackgroundResource(R.drawable.shape_red_right_top_bottom_round10);
            }
            bearTag.setText(tag);
            bearIcon.setVisibility(View.GONE);
        }
        bearTitle.setText(title);
    }

    /**
     * After a successful pick, the lemon goes back to its first image with empty progress.
     * bearAngle is set to 180, and handler message 6 is sent again, the same message applyModeLayout
     * sends for game 1.
     */
    private void ripenLemon() {
        new LoadTask<Boolean>(activity, false) {

            @Override
            public Boolean doInBackground() {
                return api.clickLemon();
            }

            @Override
            public void onPostExecute(View progressView, Boolean result) {
                // A false result leaves isBearWaiting set and the shake running, so the user can
                // tap again.
                if (result) {
                    bearImage.clearAnimation();
                    isBearWaiting = false;
                    bearImage.setImageResource(R.drawable.ic_ning1);
                    bearProgressBar.setProgress(0);
                    bearAngle = 180;
                    handler.sendEmptyMessage(msgCountdown);
                }
            }
        };
    }

    /**
     * Queues a runnable with an empty body on the UI thread; it changes no state.
     */
    private void postEmptyTask() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Updates the notice text on the UI thread, but only after initNotice has found contentText.
     * An empty notice shows 暂无公告; any other notice is shown and made scrollable.
     */
    private void refreshNotice() {
        if (contentText != null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(roomInfo.notice)) {
                        contentText.setText("暂无公告");
                    } else {
                        contentText.setText(roomInfo.notice);
                        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
                    }
                }
            });
        }
    }

    /**
     * Records the newest rich-gift message and plays it. null only reloads the stored bubble
     * avatar into giftView. A message always updates currentBubble, but only one with comboCount
     * above 0 is queued, and the queue keeps only the newest entry.
     */
    private synchronized void pushGiftMessage(ChatMessage2 giftMessage) {
        if (giftMessage == null) {
            ImageLoader.loadAvatar(giftView, roomInfo.currentBubble);
            return;
        }
        roomInfo.currentBubble = giftMessage.bubbleText;
        if (giftMessage.comboCount > 0) {
            if (giftQueue2 == null) {
                giftQueue2 = new ArrayList<>();
            }
            giftQueue2.add(giftMessage);
            if (giftQueue2.size() > 1) {
                //当消息队列大于1时，移除，保证队列最大为1
                giftQueue2.remove(0);
            }
            playQueued(0L);
        }
    }

    /**
     * Keeps the user's own mic role in line with one seat's state; only the user's own seat
     * matters. While seated, a state other than taken leaves locally, and a taken state syncs the
     * busy and mute flags. While not seated, a taken own seat joins it.
     */
    private void handleSeatState(SeatUser seat) {
        if (ready) {
            if (seat.isSelf()) {
                if (seat.state != 2) {
                    leaveMic(false, seat.uid);
                } else {
                    // keep the seat's busy flag in line with the local one
                    if (seat.busy != speakerOn) {
                        seat.busy = speakerOn;
                        Logger.log(tag, "纠正忙碌状态 : " + speakerOn);
                        syncMicState();
                    }
                    // A muted seat forces the call mic off. An unmuted seat with speakerOn false
                    // turns the call mic on.
                    if (seat.mute) {
                        setCallMic(false, false);
                    } else if (!speakerOn) {
                        setCallMic(true, false);
                    }
                }
            }
        } else if (seat.isSelf() && seat.state == 2) {
            // only a taken seat is joined: a freed one keeps the own uid only until the leave is handled
            onMicJoined(seat);
        }
    }

    /**
     * Redraws one seat by its 0-based seat index. It sets the dice, then either the empty or
     * locked placeholder (states 0 and 1) or the occupant (state 2). Other states leave the seat
     * as it was.
     */
    private synchronized void updateSeatView(SeatUser seat) {
        // A stored roll (game 6, points 100 or more) shows only for seats above index 0: values
        // for the user's own seat and zeros for others. For seat 0 this branch changes nothing.
        if (seat.game == 6L && seat.dicePoints >= 100) {
            if (seat.seat > 0) {
                diceViews[seat.seat].setVisibility(View.VISIBLE);
                // three digits of the dice points, one per dice image
                if (seat.uid == UserSession.getUid()) {
                    api.showDice(seat.dicePoints / 100, diceImages[seat.seat * 3]);
                    api.showDice(seat.dicePoints % 100 / 10, diceImages[seat.seat * 3 + 1]);
                    api.showDice(seat.dicePoints % 10, diceImages[seat.seat * 3 + 2]);
                } else {
                    api.showDice(0, diceImages[seat.seat * 3]);
                    api.showDice(0, diceImages[seat.seat * 3 + 1]);
                    api.showDice(0, diceImages[seat.seat * 3 + 2]);
                }
            }
        } else {
            diceViews[seat.seat].setVisibility(View.GONE);
        }
        switch (seat.state) {
            case 0:
            case 1: {
                SimpleDraweeView view = bearSeats[seat.seat];
                int state = seat.state;
                int lockRes = R.drawable.ic_live_fun_seat_lock;
                ImageLoader.setImageRes(view,
                        state == 0 ? R.drawable.ic_live_fun_seat
                        : R.drawable.ic_live_fun_seat_lock);
                seatNameTexts[seat.seat].setText(seat.getSeatNumber() + "号麦");
                if (anchorMic && seat.seat == 0) {
                    seatNameTexts[0].setText("");
                }
                micStateViews[seat.seat].setBackground(null);
                seatPoints[seat.seat].setText(String.valueOf(0));
                goldViews[seat.seat].setVisibility(View.GONE);
                maiNumbers[seat.seat].setBackgroundResource(R.drawable.shape_gray99_round5);
                // Seat number 8 outside quiz mode also starts the animated head and gets its own
                // empty-seat picture.
                if (seat.getSeatNumber() == 8 && KeyboardUtils.liveMode != 4) {
                    wheatHeadView.setImageResource(R.drawable.anim_wheat2_head_n);
                    ((AnimationDrawable) wheatHeadView.getDrawable()).start();
                    ImageLoader.setImageRes(bearSeats[seat.seat], seat.state == 0 ? R.drawable.ic_live_fun_seat8 : lockRes);
                }
                seatInviteImages[seat.seat].setVisibility(View.GONE);
                maiNumbers[seat.seat].setVisibility(View.GONE);
                seatMarkViews[seat.seat].setVisibility(View.GONE);
                break;
            }
            case 2:
                if (seat.gold2 > 0) {
                    goldViews[seat.seat].setVisibility(View.VISIBLE);
                } else {
                    goldViews[seat.seat].setVisibility(View.GONE);
                }
                ImageLoader.loadAvatar(bearSeats[seat.seat], seat.head);
                seatNameTexts[seat.seat].setText(seat.name);
                if (TextUtils.isEmpty(seat.decorationUrl)) {
                    seatInviteImages[seat.seat].setVisibility(View.GONE);
                } else {
                    seatInviteImages[seat.seat].setVisibility(View.VISIBLE);
                    // The frame URL is kept in the view's tag, so the same frame is not loaded
                    // again on every redraw.
                    if (seatInviteImages[seat.seat].getTag() == null || !seatInviteImages[seat.seat].getTag().equals(seat.decorationUrl)) {
                        seatInviteImages[seat.seat].setTag(seat.decorationUrl);
                        ImageLoader.loadImage(seatInviteImages[seat.seat], seat.decorationUrl);
                    }
                }
                if (seat.gender == 1) {
                    maiNumbers[seat.seat].setBackgroundResource(R.drawable.shape_blue_bian_round5);
                } else {
                    maiNumbers[seat.seat].setBackgroundResource(R.drawable.shape_red_bian_round50);
                }
                if (!anchorMic) {
                    maiNumbers[seat.seat].setVisibility(View.VISIBLE);
                }
                updateMicIcon(micStateViews[seat.seat], seat.busy, seat.mute);
                // Gold from 1000 is shown in thousands (1500 as 1.50k) and from 10000 in units of
                // 10000 (12345 as 1.23w), both with two decimals.
                if (seat.gold2 >= 1000) {
                    DecimalFormat format = new DecimalFormat("0.00");
                    String thousands = format.format(seat.gold2 / 1000.0F) + "k";
                    String text = seat.gold2 >= 10000 ? format.format(seat.gold2 / 10000.0F) + "w" : thousands;
                    seatPoints[seat.seat].setText(text);
                } else {
                    seatPoints[seat.seat].setText(String.valueOf(seat.gold2));
                }
                if (seat.getSeatNumber() == 8 && KeyboardUtils.liveMode != 4) {
                    wheatHeadView.setImageResource(R.drawable.anim_wheat2_head_s);
                    ((AnimationDrawable) wheatHeadView.getDrawable()).start();
                }
                if (seat.highlighted) {
                    seatMarkViews[seat.seat].setVisibility(View.VISIBLE);
                    break;
                }
                seatMarkViews[seat.seat].setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * For a seated user outside micOnlyMode, the icon follows speakerOn: the ic_live_mai_no
     * drawable while it is true, ic_live_mai_yes otherwise.
     */
    @Override
    protected void refreshSeatStatus() {
        if (!micOnlyMode && ready) {
            if (speakerOn) {
                micIcon.setImageResource(R.drawable.ic_live_mai_no);
            } else {
                micIcon.setImageResource(R.drawable.ic_live_mai_yes);
            }
        }
    }

    /**
     * Called every 500 ms to feed each volume meter the uid it watches. roomInfo.seats needs at
     * least seatCount entries.
     */
    @Override
    protected void refreshBottomBar() {
        updateVolume(anchorVolume, roomInfo.anchorUid);
        for (int i = 0; i < seatCount; i++) {
            updateVolume(micVolumViews[i], roomInfo.seats[i].uid);
        }
    }

    /**
     * Called with null after the ranking load and with each 1008 message. It pushes
     * roomInfo.topUsers into topUserAdapter when that list is non-empty.
     */
    private synchronized void refreshSeatState(ChatMessage2 message) {
        int level = 0;
        if (message == null) {
            level = roomInfo.userRank;
        } else {
            level = message.roomLevel;
        }
        if (roomInfo.topUsers != null && roomInfo.topUsers.size() > 0) {
            topUserAdapter.setData(roomInfo.topUsers);
        }
    }

    /**
     * The current user's room role changed (itemLevel: 2 anchor, 3 room manager). The settings
     * entry follows it: LiveRoomSettingActivity lets the owner and room managers in.
     */
    private void refreshLevel() {
        // The settings entry shows for the room owner or when api.isManager holds, and is hidden
        // for everyone else.
        settingView.setVisibility(roomId == UserSession.getUid() || api.isManager() ? View.VISIBLE : View.GONE);
    }

    /**
     * Message 1009, a big gift told to every room: no chat row, only the all-room banner (one at a
     * time, dropped while the room is hidden).
     */
    private void onSeatMessage(ChatMessage2 message) {
        enqueueEffect(message);
    }

    //重置倒计时
    private synchronized void updateCountdown(int seconds) {
        // -1 is a tick that subtracts one second; any other value starts the countdown over from
        // that value. Clearing the pending tick first keeps a single loop.
        handler.removeMessages(msgSeatRefresh);
        if (seconds == -1) {
            countdownSeconds--;
        } else {
            countdownSeconds = seconds;
        }
        if (countdownSeconds > 0) {
            countdownText.setText(countdownSeconds + "s");
            // Only a fresh positive start restarts the ring and shows the view; ticks just update
            // the text. Example: 5 shows 5s, then 4s down to 1s, one per second, and at 0 the view
            // hides.
            if (seconds > 0) {
                giftHitProgress.startAnim();
                countdownView.setVisibility(View.VISIBLE);
            }
            handler.sendEmptyMessageDelayed(msgSeatRefresh, 1000);
        } else {
            giftHitProgress.stopAnim();
            countdownView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps only messages from seated senders and tags them with seat numbers. sortOrder gets the
     * sender's seat number (0 when isSelf holds), read through createTime. totalCount gets the
     * other party's, read through serverTime: 0 when isSelf holds, -1 when not seated. It returns
     * false only for a sender who is neither.
     */
    @Override
    public boolean canShowMessage(ChatMessage2 message) {
        if (isSelf(message.createTime)) {
            message.sortOrder = 0;
        } else {
            SeatUser seatInfo = findSeatUser(message.createTime);
            if (seatInfo == null) return false;//非麦上用户的消息过滤
            message.sortOrder = seatInfo.getSeatNumber();
        }
        if (isSelf(message.serverTime)) {
            message.totalCount = 0;//自己
        } else {
            SeatUser seatInfo = findSeatUser(message.serverTime);
            if (seatInfo != null) {
                message.totalCount = seatInfo.getSeatNumber();//麦上用户
            } else {
                message.totalCount = -1;//非麦上用户
            }
        }
        return true;
    }

    /**
     * Opens or closes the mic through MicController. The flags, the busy mark, the title callback
     * and the icon change only on success. A successful close also pauses music that is playing.
     */
    @Override
    protected void setAnchorMic(boolean mic) {
        if (mic) {
            if (MicController.openMic()) {//打开麦克风
                micEnabled = true;
                anchorBusy.setVisibility(View.GONE);
                titleBackListener.onResult(false, null);
                refreshSeatStatus();
                ToastUtil.show("已打开麦克风");
            } else {
                ToastUtil.show("打开麦克风失败");
            }
        } else {
            if (MicController.closeMic()) {
                micEnabled = false;//关闭麦克风
                anchorBusy.setVisibility(View.VISIBLE);
                titleBackListener.onResult(true, null);
                refreshSeatStatus();
                ToastUtil.show("已关闭麦克风");
                if (VoiceState.currentMusic != null && VoiceState.playing) {
                    VoiceState.playing = !VoiceState.playing;
                    LiveAgoraEngine.pauseMusic();
                }
            } else {
                ToastUtil.show("关闭麦克风失败");
            }
        }
    }

    /**
     * 开启我的连麦状态更新
     */
    private void onMicJoined(final SeatUser seatInfo) {
        // Marks the user seated: shows the mic and effect buttons, and stores the 1-based seat
        // number and the busy flag.
        mySeatView.setVisibility(View.VISIBLE);
        musicXiaoView.setVisibility(View.VISIBLE);
        ready = true;
        currentMicIndex = seatInfo.getSeatNumber();
        speakerOn = seatInfo.busy;
        MicController.onSeatJoined(seatInfo.uid);
        // An idle, unmuted seat opens the call mic at once and shows the tip. Otherwise the call
        // mic is closed after 200 ms.
        if ((!speakerOn && !seatInfo.mute)) {
            setCallMic(!speakerOn && !seatInfo.mute, true);
            showMicTip();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCallMic(false, true);
                }
            }, 200);
        }
        // Starts the msgMicCheck poll, first after lastStamp ms, or after 10 s when lastStamp is
        // not set.
        if (lastStamp <= 0) lastStamp = 10000L;
        handler.sendEmptyMessageDelayed(msgMicCheck, lastStamp);
        Logger.debug(tag, "启动我的连麦状态更新");
    }

    /**
     * 执行离开连麦
     *
     * @param showProgress 是否显示进度
     */
    private synchronized void leaveMic(boolean showProgress, final long uid) {
        // Acts only while seated. ready is cleared first, so a second call does nothing while the
        // first is running.
        if (ready) {
            ready = false;
            currentMicIndex = -100;
            if (showProgress) {
                showDialogInActivity(null, "正在下麦...", false);
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Server request to leave the seat. Local state is cleared, on the UI
                        // thread, only when it succeeds.
                        if (api.sendSeatRequest(0L, 2, 0, 0)) {
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mySeatView.setVisibility(View.GONE);
                                        musicXiaoView.setVisibility(View.GONE);
                                        LiveAgoraEngine.stopMusic();
                                        speakerOn = false;
                                        setCallMic(false, true);
                                        MicController.onSeatLeft(uid);
                                        ToastUtil.show("已下麦");
                                        SeatUser info = getMySeat();
                                        if (info != null) {
                                            info.reset();
                                            updateSeatView(info);
                                        }
                                        refreshSeatStatus();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            stopSpinner();
                        } else {
                            // On failure ready is set back, so the user stays seated as far as the
                            // poll and the buttons are concerned.
                            ready = true;
                            ToastUtil.show("下麦失败");
                            stopProgress();
                        }
                    }
                });
            } else {
                // Without progress only the local state is cleared and no request is sent. The
                // poll and seat updates use this path when the server already has the user off the
                // seat.
                mySeatView.setVisibility(View.GONE);
                musicXiaoView.setVisibility(View.GONE);
                LiveAgoraEngine.stopMusic();
                speakerOn = false;
                setCallMic(false, true);
                MicController.onSeatLeft(uid);
                ToastUtil.show("已下麦");
                SeatUser info = getMySeat();
                if (info != null) {
                    info.reset();
                    updateSeatView(info);
                }
                refreshSeatStatus();
            }
        }
    }

    /**
     * Finds the first seat whose occupant is the user. Returns null when seats are missing, no
     * seat matches, or the scan throws.
     */
    public SeatUser getMySeat() {
        try {
            if (roomInfo.seats == null) return null;
            for (SeatUser micSeatInfo : roomInfo.seats) {
                if (micSeatInfo.isSelf()) return micSeatInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Heartbeat loop. After seconds s, if the view is still alive, it sends liveHeartbeat on a
     * worker and schedules the next beat from the reply, never under 10 s. Example: a reply of 4
     * gives 10 s, a reply of 30 gives 30 s. A room id of 0 retries in 10 s, an exception retries
     * after the same delay, and alive false ends the loop.
     */
    @Override
    protected void onModeChanged(final int seconds) {
        try {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (alive) {
                        if (api.roomId == 0L) {
                            onModeChanged(10);
                        } else {
                            ThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        int next = api.liveHeartbeat(api.roomId, ChatUtils.selfSpeaking);
                                        if (next < 10) next = 10;
                                        onModeChanged(next);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        onModeChanged(seconds);
                                    }
                                }
                            });
                        }
                    }
                }
            }, seconds * 1000);
            Logger.debug(tag, "heartbeat " + seconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restricts a seat with operation 14, sending order as both the first and the last argument.
     * The menus pass 1, 2 and 3 for their 仅男生, 仅女生 and 仅好友 items.
     */
    public void setMineOrder(final int order) {
        new LoadTask(activity, "设置中...") {
            @Override
            public Object doInBackground() {
                return api.sendSeatOrder((long) order, 14, (long) order);
            }

            @Override
            public void onPostExecute(View view, Object response) {
                if ((Boolean) response) {
                    ToastUtil.show("操作成功");
                }
            }
        };
    }

    /**
     * Handles a tap on a seat or on a chat message. For a seat, the menu depends on its state and
     * the user's role: an empty seat can be locked, restricted or taken; a locked seat unlocked; a
     * taken seat left or inspected. With only a message, it opens the sender's card, with staff
     * actions for official staff.
     */
    @Override
    protected void handleUserMessage(final SeatUser seat, final ChatMessage2 msg) {
        if (seat != null) {
            if (seat.state == 0) {
                // micOnlyMode locks and unlocks through sendSeatOrder (5 to lock, 6 to unlock). A
                // special room without the bear panel uses sendSeatCancel with the same codes.
                if (micOnlyMode) {
                    // With the bear panel active, the restrict items are added too, and mutedFlag
                    // decides whether the first item unlocks or locks.
                    if (anchorMic) {
                        if (mutedFlag) {
                            DialogFactory.showOptions(activity, Arrays.asList("解锁麦位", "仅男生", "仅女生", "仅好友"),
                                    new ChoiceListener() {
                                        @Override
                                        public void onChoice(final int type, int index) {
                                            switch (index) {
                                                case 0:
                                                    new LoadTask(activity, "正在取消锁麦...") {
                                                        @Override
                                                        public Object doInBackground() {
                                                            return api.sendSeatOrder(0L, 6, seat.getSeatNumber());
                                                        }

                                                        @Override
                                                        public void onPostExecute(View view, Object resp) {
                                                            if ((Boolean) resp) {
                                                                ToastUtil.show("操作成功");
                                                            }
                                                        }
                                                    };
                                                    break;
                                                case 1:
                                                    setMineOrder(1);
                                                    break;
                                                case 2:
                                                    setMineOrder(2);
                                                    break;
                                                case 3:
                                                    setMineOrder(3);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            DialogFactory.showOptions(activity, Arrays.asList("锁麦", "仅男生", "仅女生", "仅好友"), new ChoiceListener() {
                                @Override
                                public void onChoice(final int type, int index) {
                                    switch (index) {
                                        case 0:
                                            new LoadTask(activity, "正在锁麦...") {
                                                @Override
                                                public Object doInBackground() {
                                                    return api.sendSeatOrder(0L, 5, seat.getSeatNumber());
                                                }

                                                @Override
                                                public void onPostExecute(View view, Object resp) {
                                                    if ((Boolean) resp) {
                                                        ToastUtil.show("操作成功");
                                                    }
                                                }
                                            };
                                            break;
                                        case 1:
                                            setMineOrder(1);
                                            break;
                                        case 2:
                                            setMineOrder(2);
                                            break;
                                        case 3:
                                            setMineOrder(3);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    } else {
                        DialogFactory.showOptions(activity, Arrays.asList("锁麦"), new ChoiceListener() {
                            @Override
                            public void onChoice(final int type, int index) {
                                new LoadTask(activity, "正在锁麦...") {
                                    @Override
                                    public Object doInBackground() {
                                        return api.sendSeatOrder(0L, 5, seat.getSeatNumber());
                                    }

                                    @Override
                                    public void onPostExecute(View view, Object resp) {
                                        if ((Boolean) resp) {
                                            ToastUtil.show("操作成功");
                                        }
                                    }
                                };
                            }
                        });
                    }
                } else if (isSpecialRoom() && !anchorMic) {
                    DialogFactory.showOptions(activity, Arrays.asList("锁麦", "上麦"), new ChoiceListener() {
                        @Override
                        public void onChoice(int i, int index) {
                            switch (index) {
                                case 0:
                                    new LoadTask(activity, "正在锁麦...") {
                                        @Override
                                        public Object doInBackground() {
                                            return api.sendSeatCancel(0L, 5, seat.getSeatNumber());
                                        }

                                        @Override
                                        public void onPostExecute(View view, Object resp) {
                                            if ((Boolean) resp) {
                                                ToastUtil.show("操作成功");
                                            }
                                        }
                                    };
                                    break;
                                case 1:
                                    new LoadTask(activity, "正在上麦...") {
                                        @Override
                                        public Object doInBackground() {
                                            return api.sendSeatRequest(0L, 1, 0, seat.getSeatNumber());
                                        }

                                        @Override
                                        public void onPostExecute(View view, Object resp) {
                                        }
                                    };
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } else {
                    // Everyone else takes the empty seat by its number, unless they are official
                    // staff.
                    if (isOfficialStaff()) {
                        ToastUtil.show("官方人员禁止上麦");
                    } else {
                        new LoadTask(activity, "正在上麦...") {
                            @Override
                            public Object doInBackground() {
                                return api.sendSeatRequest(0L, 1, 0, seat.getSeatNumber());
                            }

                            @Override
                            public void onPostExecute(View view, Object resp) {
                            }
                        };
                    }
                }
            } else if (seat.state == 1) {
                // Only micOnlyMode or a special room without the bear panel may unlock. The
                // anchorMic branch here can be reached only through micOnlyMode, since the other
                // condition needs anchorMic false.
                if (micOnlyMode || (isSpecialRoom() && !anchorMic)) {
                    if (anchorMic) {
                        DialogFactory.showOptions(activity, Arrays.asList("解锁麦位", "仅男生", "仅女生", "仅好友"),
                                new ChoiceListener() {
                                    @Override
                                    public void onChoice(final int type, int index) {
                                        switch (index) {
                                            case 0:
                                                new LoadTask(activity, "正在取消锁麦...") {
                                                    @Override
                                                    public Object doInBackground() {
                                                        return api.sendSeatOrder(0L, 6, seat.getSeatNumber());
                                                    }

                                                    @Override
                                                    public void onPostExecute(View view, Object resp) {
                                                        if ((Boolean) resp) {
                                                            ToastUtil.show("操作成功");
                                                        }
                                                    }
                                                };
                                                break;
                                            case 1:
                                                setMineOrder(1);
                                                break;
                                            case 2:
                                                setMineOrder(2);
                                                break;
                                            case 3:
                                                setMineOrder(3);
                                                break;
                                        }
                                    }
                                });
                    } else {
                        DialogFactory.showOptions(activity, Arrays.asList("取消锁麦"), new ChoiceListener() {
                            @Override
                            public void onChoice(int i, int index) {
                                new LoadTask(activity, "正在取消锁麦...") {
                                    @Override
                                    public Object doInBackground() {
                                        if (micOnlyMode) {
                                            return api.sendSeatOrder(0L, 6, seat.getSeatNumber());
                                        } else {
                                            return api.sendSeatCancel(0L, 6, seat.getSeatNumber());
                                        }
                                    }

                                    @Override
                                    public void onPostExecute(View view, Object resp) {
                                        if ((Boolean) resp) {
                                            ToastUtil.show("操作成功");
                                        }
                                    }
                                };
                            }
                        });
                    }
                } else {
                    ToastUtil.show("麦位已锁");
                }
            } else if (seat.state == 2) {
                // The user's own seat offers only leaving, which sends the leave request behind a
                // progress dialog.
                if (seat.uid == UserSession.getUid()) {
                    DialogFactory.showOptions(activity, Arrays.asList("下麦"), new ChoiceListener() {
                        @Override
                        public void onChoice(int i, int index) {
                            if (index == 0) {
                                leaveMic(true, seat.uid);
                            }
                        }
                    });
                } else {
                    // Official staff get profile, warn, ban, platform mute and unmute. Unmute
                    // calls superLiveAction with code 5 on a worker.
                    if (isOfficialStaff()) {
                        DialogFactory.showOptions(activity, Arrays.asList("资料卡", "警告", "封号", "全平台禁言", "解除全平台禁言"),
                                new ChoiceListener() {
                                    @Override
                                    public void onChoice(int i, int index) {
                                        switch (index) {
                                            case 0:
                                                showUserDialog(seat.uid, 2, null, null);
                                                break;
                                            case 1:
                                                showSuperEditDialog(0, seat.uid, "请输入弹窗警告的内容", false, "发送", 1, false);
                                                break;
                                            case 2:
                                                showSuperEditDialog(1, seat.uid, "请输入封账号的原因", false, "封号", 2, true);
                                                break;
                                            case 3:
                                                showSuperEditDialog(5, seat.uid, "如有其它原因请填写", false, "确认", 4, false);
                                                break;
                                            case 4:
                                                ThreadPool.execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        boolean result = api.superLiveAction(seat.uid, 5, "", -2);
                                                        if (result) {
                                                            ToastUtil.show("解除成功");
                                                        }
                                                        stopProgress();
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                });
                    } else {
                        // self holds for an ordinary viewer, who gets card type 2. In micOnlyMode,
                        // or in a special room without the bear panel, the card is type 3 with the
                        // seat passed along.
                        boolean self = (!micOnlyMode && (!isSpecialRoom() || anchorMic));
                        if (self) {
                            showUserDialog(seat.uid, 2, null, null);
                        } else {
                            showUserDialog(seat.uid, 3, null, seat);
                        }
                    }
                }
            }
            return;
        }

        if (msg != null) {
            // A chat tap: ordinary viewers see the staff menu (without warn) when they are staff,
            // or card type 2 otherwise. micOnlyMode or a special room without the bear panel gets
            // type 1 with the message.
            if (!micOnlyMode && (!isSpecialRoom() || anchorMic)) {
                if (isOfficialStaff()) {
                    DialogFactory.showOptions(activity, Arrays.asList("资料卡", "封号", "全平台禁言", "解除全平台禁言"), new ChoiceListener() {
                        @Override
                        public void onChoice(int i, int index) {
                            switch (index) {
                                case 0:
                                    showUserDialog(msg.serverTime, 2, null, null);
                                    break;
                                case 1:
                                    showSuperEditDialog(1, msg.serverTime, "请输入封账号的原因", false, "封号", 2, true);
                                    break;
                                case 2:
                                    showSuperEditDialog(5, msg.serverTime, "如有其它原因请填写", false, "确认", 4, false);
                                    break;
                                case 3:
                                    ThreadPool.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean result = api.superLiveAction(msg.serverTime, 5, "", -2);
                                            if (result) {
                                                ToastUtil.show("解除成功");
                                            }
                                            stopProgress();
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                } else {
                    showUserDialog(msg.serverTime, 2, null, null);
                }
            } else {
                showUserDialog(msg.serverTime, 1, msg, null);
            }
        }
    }

    /**
     * Opens the gift panel aimed at from. keepGiftDialogOpen is reset on every open, so grouped
     * sending starts off until onSelectAll turns it on.
     */
    @Override
    protected synchronized void handleEvent(long actionType, String content, long from) {
        keepGiftDialogOpen = false;
        // The gift panel reads its recipients from DialogFactory.memberList, refilled here from
        // seatList with the host entry first. memberCache starts empty.
        if (DialogFactory.memberList != null) {
            DialogFactory.memberList.clear();
        } else {
            DialogFactory.memberList = new ArrayList<>();
        }
        DialogFactory.memberList.addAll(seatList);
        if (DialogFactory.memberCache != null)
            DialogFactory.memberCache.clear();
        DialogFactory.memberCache = new ArrayList<>();
        // An existing panel opens at once, aimed at from, with the first cached gift selected. The
        // list reload below then refreshes it.
        if (giftDialog != null) {
            giftDialog.show();
            giftDialog.setupUserList(from);
            if (pendingCache != null && pendingCache.size() > 0) {
                giftDialog.selectGift(pendingCache.get(0));
            }
            getFreeGift();
        }
        new LoadTask(activity, false) {
            @Override
            public Object doInBackground() {
                return api.getGiftList(0);
            }

            @Override
            public void onPostExecute(View view, Object response) {
                pendingCache = (ApiResultList) response;
                if (pendingCache == null) {
                    ToastUtil.show("未获取礼物列表");
                    return;
                }
                // Magic info loads as a separate task. The panel built below uses giftList as it
                // stands at this point.
                if (giftList == null) {
                    new LoadTask(activity, false) {
                        @Override
                        public Object doInBackground() {
                            return api.getMagicInfo();
                        }

                        @Override
                        public void onPostExecute(View view, Object result) {
                            MagicInfo magicInfo = (MagicInfo) result;
                            giftList = magicInfo.list;
                            shellList = magicInfo.shell_list;
                        }
                    };
                }

                // Only the first load builds, shows and aims the panel. Later loads refresh its
                // pages when api.updated is set, and every load selects the first gift.
                if (giftDialog == null) {
                    giftDialog = new GiftPanel2(activity, true, R.layout.dialog_live_giftlist, giftList, shellList, pendingCache, new GiftPanel2.GiftPanelListener() {
                        @Override
                        public void onSendGift(GiftItem giftItem, int giftType, String squareGoodsId, int sendNum) {
                            giftDialog.cancel();
                            if (giftType == 2 || giftType == 3) {
                                sendGiftByType(new GiftSendRequest(roomInfo.anchorUid, giftItem, sendNum, true, squareGoodsId), giftType);
                            } else {
                                if (keepGiftDialogOpen) {
                                    applyGroup(new GiftSendRequest(roomInfo.anchorUid, giftItem, sendNum, true, squareGoodsId), giftType, false);
                                } else {
                                    applyGroup(new GiftSendRequest(roomInfo.anchorUid, giftItem, sendNum, false, squareGoodsId), giftType, false);
                                }
                            }
                        }

                        @Override
                        public void onSelectAll(boolean enabled) {
                            keepGiftDialogOpen = enabled;
                        }

                        @Override
                        public void onMoreClick() {
                            giftDialog.cancel();
                            openGiftBox();
                        }
                    });
                    giftDialog.show();
                    giftDialog.setupUserList(from);
                    getFreeGift();
                } else if (pendingCache != null && pendingCache.size() > 0) {
                    if (api.updated) {
                        giftDialog.setupGiftPages(pendingCache);
                    }
                }
                if (pendingCache != null && pendingCache.size() > 0) {
                    giftDialog.selectGift(pendingCache.get(0));
                }
            }
        };
    }

    /**
     * Loads the type-1 gift list into the panel's copper gifts and refreshes the gold shown.
     * giftDialog must already exist.
     */
    public void getFreeGift() {
        new LoadTask(activity, false) {
            @Override
            public Object doInBackground() {
                return api.getGiftList(1);
            }

            @Override
            public void onPostExecute(View loadingView, Object o) {
                ApiResultList result = (ApiResultList) o;
                giftDialog.setCopperGifts(result);
                giftDialog.updateGold();
            }
        };
    }

    /**
     * Plays the next big gift effect from pendingMessages, one at a time. effectGate is taken with
     * compareAndSet, and the effect's done callback releases it through resetEffectGate(true). An
     * empty queue releases the gate at once; while the room is hidden the message is dropped.
     */
    @Override
    protected void drainGiftEffects() {
        try {
            if (effectGate.compareAndSet(false, true)) {
                if (pendingMessages.size() == 0) {
                    effectGate.set(false);
                    return;
                }
                final ChatMessage2 message = pendingMessages.remove(0);
                if (!visible) {
                    resetEffectGate(true);
                    return;
                }
                effectPlayer.showBigEffect(message, new DoneCallback() {
                    @Override
                    public void onDone(boolean success) {
                        resetEffectGate(true);
                    }
                });
                // A big effect also hides the gift-hit countdown.
                if (countdownView.getVisibility() == View.VISIBLE) {
                    updateCountdown(0);
                }
            }
        } catch (Exception e) {
            // Any failure releases the gate, so later effects can still play.
            try {
                effectGate.set(false);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Plays queued rich-gift effects one after another. queueBusy keeps one playing at a time, and
     * each done callback plays the next, passing its serverTime. Example: after 500 plays, a next
     * entry at 500 is skipped and one at 501 plays.
     */
    private void playQueued(final long serverTime) {
        if (giftQueue2 == null || giftQueue2.size() == 0) {
            queueBusy = false;
            return;
        }
        if (queueBusy) {
            return;
        }
        queueBusy = true;
        try {
            final ChatMessage2 message = giftQueue2.remove(0);
            // An entry with the same time as the one just played is skipped
            if (message.serverTime == serverTime) {
                queueBusy = false;
                playQueued(message.serverTime);
            } else {
                effectPlayer.showRichEffect(message, queueView, giftView, new DoneCallback() {
                    @Override
                    public void onDone(boolean success) {
                        queueBusy = false;
                        playQueued(message.serverTime);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            queueBusy = false;
        }
    }

    /**
     * Plays an expression on the anchor (order 0) or on seat order - 1 (orders 1 to 8), the latter
     * only when that seat is taken. null and orders outside 0 to 8 are ignored. Order 0 also hands
     * the result to onRoomDetail.
     */
    private void showEntry(OrderResult user) {
        if (user == null) {
            return;
        }
        if (user.order < 0 || user.order > 8) {
            return;
        }
        try {
            if (user.order == 0) {
                if (titleBackListener != null) {
                    titleBackListener.onRoomDetail(user);
                }
                effectPlayer.loadExpression(user, anchorGame);
            } else {
                if (this.roomInfo.seats[user.order - 1].state == 2) {
                    effectPlayer.loadExpression(user, seatGameImages[user.order - 1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the day's top contributor from getRichestInfo. An invalid result shows 虚位以待 and hides
     * the gold line; the description is always set.
     */
    private void showRichDialog() {
        new LoadTask(activity) {

            @Override
            public Object doInBackground() {
                return api.getRichestInfo();
            }

            @Override
            public void onPostExecute(View loadingView, Object o) {
                UserInfo result = (UserInfo) o;
                CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_live_fun_rich);
                dialog.requestNoTitle();

                TextView tv_name = (TextView) dialog.findViewById(R.id.tv_name);
                TextView tv_help = (TextView) dialog.findViewById(R.id.tv_gold);
                if (result.isValid()) {
                    ImageLoader.loadAvatar((SimpleDraweeView) dialog.findViewById(R.id.iv_head), result.head);
                    tv_name.setText(result.name);
                    tv_help.setText("今日贡献: " + result.gold + "钻石");
                    tv_help.setVisibility(View.VISIBLE);
                } else {
                    tv_name.setText("虚位以待");
                    tv_help.setVisibility(View.GONE);
                }
                TextView tv_des = (TextView) dialog.findViewById(R.id.tv_des);
                tv_des.setText(result.des);
                dialog.show();
            }
        };
    }

    private TextView editButton;
    private TextView noticeDismissA;

    private View noticeDismissB;
    private View noticeContainer;
    /**
     * Opens the notice panel, finding its views once on first use. The edit button shows for
     * pageIndex 1, in micOnlyMode, or in a special room.
     */
    private void initNotice() {
        if (noticeContainer == null) {
            noticeView2 = (LSearchView) findViewById(R.id.v_notice_view);
            noticeContainer = findViewById(R.id.v_centers);
            editButton = (TextView) findViewById(R.id.v_edit);
            contentText = (TextView) findViewById(R.id.tv_content1);
            noticeDismissA = (TextView) findViewById(R.id.v_no1);
            noticeDismissB = findViewById(R.id.v_no2);
            noticeNoOp = findViewById(R.id.v_no3);

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startIntentForResult(new Intent(activity, LiveEditRoomNoticeActivity.class).putExtra("content", roomInfo.notice).putExtra("role", roomInfo.pageIndex + "").putExtra("title", roomInfo.liveId), 1);
                }
            });

            // Setting a listener makes the view clickable, so taps on it are consumed here and do
            // not reach the views behind it.
            noticeNoOp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            noticeDismissA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the panel if it is shown, then hides the container and clears
                    // isNoticeOpened 350 ms later.
                    if (isNoticeOpened && noticeView2.isShown()) {
                        noticeView2.close();
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            noticeContainer.setVisibility(View.GONE);
                            isNoticeOpened = false;
                        }
                    }, 350);
                }
            });

            noticeDismissB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNoticeOpened && noticeView2.isShown()) {
                        noticeView2.close();
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            noticeContainer.setVisibility(View.GONE);
                            isNoticeOpened = false;
                        }
                    }, 350);
                }
            });
        }

        if (roomInfo.pageIndex == 1 || micOnlyMode || isSpecialRoom()) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }
        refreshNotice();
        // Opened only when not already open, so the banner's second tap does not restart the open.
        if (!isNoticeOpened) {
            noticeContainer.setVisibility(View.VISIBLE);
            noticeView2.open();
        }
    }

    /**
     * Handles a tap on the 0-based seat seatNo. In quiz mode, micOnlyMode or a special room can
     * only lock an empty seat or unlock a locked one, and others tapping an empty seat get the
     * join dialog. Every other case goes to handleUserMessage.
     */
    private void onSeatClick(int seatNo) {
        if (this.roomInfo.seats == null) {
            return;
        }
        final SeatUser seat = this.roomInfo.seats[seatNo];
        if (KeyboardUtils.liveMode == 4) {
            if (micOnlyMode || isSpecialRoom()) {
                if (seat.state == 0) {
                    DialogFactory.showOptions(activity, Arrays.asList(new String[]{"锁麦"}), new ChoiceListener() {
                        @Override
                        public void onChoice(int position, int id) {
                            new LoadTask(activity, "正在锁麦...") {
                                @Override
                                public Object doInBackground() {
                                    if (micOnlyMode) {
                                        return api.sendSeatOrder(0L, 5, seat.getSeatNumber());
                                    } else {
                                        return api.sendSeatCancel(0L, 5, seat.getSeatNumber());
                                    }
                                }

                                @Override
                                public void onPostExecute(View loadingView, Object result) {
                                    if ((Boolean) result) {
                                        ToastUtil.show("操作成功");
                                    }
                                }
                            };
                        }
                    });
                    return;
                } else if (seat.state == 1) {
                    DialogFactory.showOptions(activity, Arrays.asList(new String[]{"取消锁麦"}), new ChoiceListener() {
                        @Override
                        public void onChoice(int position, int id) {
                            new LoadTask(activity, "正在取消锁麦...") {
                                @Override
                                public Object doInBackground() {
                                    if (micOnlyMode) {
                                        return api.sendSeatOrder(0L, 6, seat.getSeatNumber());
                                    } else {
                                        return api.sendSeatCancel(0L, 6, seat.getSeatNumber());
                                    }
                                }

                                @Override
                                public void onPostExecute(View loadingView, Object result) {
                                    if ((Boolean) result) {
                                        ToastUtil.show("操作成功");
                                    }
                                }
                            };
                        }
                    });
                    return;
                }
            } else {
                if (seat.state == 0) {
                    showBlindJoinDialog();
                    return;
                }
            }
        }
        handleUserMessage(seat, null);
    }

    /**
     * Sends a gift through liveGive. Super admins (pageIndex 1) cannot send, and only one send
     * runs at a time. Type 0 checks gold first: sending to all seats costs getCost() × the seated
     * users for whom isSelf is false and who are not the user. Example: cost 10 with 3 such users
     * needs 30; too little gold opens the charge page.
     */
    @Override
    protected void applyGroup(final GiftSendRequest request, final int type, final boolean isShow) {
        if (roomInfo.pageIndex == 1) {
            ToastUtil.show("超管不能送礼");
            return;
        }
        if (sendingGift || request == null || request.gift == null) {
            return;
        }
        if (request.toAllSeats) {
            SeatUser[] seats = this.roomInfo.seats;
            int count = 0;
            if (seats != null) {
                // Count the seated users other than oneself
                for (SeatUser info : seats) {
                    if (info.uid > 0L && !isSelf(info.uid) && info.uid != UserSession.getUid()) {
                        count++;
                    }
                }
            }
            if (type == 0 && UserSession.gold < request.getCost() * count) {
                startActivityOf(ChargeActivity.class);
                return;
            }
        } else {
            if (type == 0 && UserSession.gold < request.getCost()) {
                startActivityOf(ChargeActivity.class);
                return;
            }
        }
        // The request and type are stored on the base view's fields before the worker starts.
        seatGroup = request;
        sendingGift = true;
        seatIndex = type;
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final BaseResponse result = api.liveGive(request.ids, request.gift.id, request.count, request.toAllSeats, type, request.gift.price, isShow);
                if (result != null) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            // -7 opens the charge page. Success refreshes the online count and
                            // starts the 5-second gift-hit countdown.
                            if (result.getRC() == -7) {
                                startActivityOf(ChargeActivity.class);
                            } else {
                                if (result.isOK()) {
                                    refreshOnlineCount();
                                    updateCountdown(5);
                                }
                            }
                        }
                    });
                }
                // Cleared on the worker even when the call returns null.
                sendingGift = false;
            }
        });
    }

    /**
     * Like applyGroup, but type 2 is checked against the bare gift price with no seat count
     * and goes through sendGiftWithPrice. Other types use sendGiftBasic, which sends no count or
     * all-seats flag. Neither path sets the countdown.
     */
    protected void sendGiftByType(final GiftSendRequest request, final int type) {
        if (roomInfo.pageIndex == 1) {
            ToastUtil.show("超管不能送礼");
            return;
        }
        if (sendingGift || request == null || request.gift == null) {
            return;
        }
        if (request.toAllSeats) {
            SeatUser[] seats = this.roomInfo.seats;
            int count = 0;
            if (seats != null) {
                // Count the seated users other than oneself
                for (SeatUser info : seats) {
                    if (info.uid > 0L && !isSelf(info.uid) && info.uid != UserSession.getUid()) {
                        count++;
                    }
                }
            }
            if ((type == 0 && UserSession.gold < request.getCost() * count)
                    || (type == 2 && UserSession.gold < request.gift.price)) {
                startActivityOf(ChargeActivity.class);
                return;
            }
        } else {
            if ((type == 0 && UserSession.gold < request.getCost())
                    || (type == 2 && UserSession.gold < request.gift.price)) {
                startActivityOf(ChargeActivity.class);
                return;
            }
        }
        // Type 2 goes through giveMagic, with the gift price as its only cost.
        if (type == 2) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    final BaseResponse result = api.giveMagic(request.ids, request.gift.id, request.gift.price);
                    if (result != null) {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (result.getRC() == -7) {
                                    startActivityOf(ChargeActivity.class);
                                } else {
                                    if (result.isOK()) {
                                        refreshOnlineCount();
                                    }
                                }
                            }
                        });
                    }
                    sendingGift = false;
                }
            });
            return;
        }
        // Other types call openShell with only the recipients and the gift id.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final BaseResponse result = api.openShell(request.ids, request.gift.id);
                if (result != null) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            if (result.getRC() == -7) {
                                startActivityOf(ChargeActivity.class);
                            } else {
                                if (result.isOK()) {
                                    refreshOnlineCount();
                                }
                            }
                        }
                    });
                }
                sendingGift = false;
            }
        });
    }

    /**
     * Sends quiz operation id with the current answerState. The result is not read; the stage
     * display changes only when message 2008 arrives.
     */
    public void setBingOper(final int id) {
        new LoadTask(this.activity, true) {
            @Override
            public Object doInBackground() {
                return LiveModeViewFun.this.api.blindOper(id, LiveModeViewFun.this.answerState);
            }

            @Override
            public void onPostExecute(View loadingView, Object result) {
            }
        };
    }

    /**
     * Dispatches an incoming room message to the matching UI update by its type.
     */
    @Override
    public void onMessageAdded(final ChatMessage2 message) {
        try {
            // Types 1 to 8 are chat-style messages; each part below runs on the UI thread.
            if (message.messageType >= 1 && message.messageType <= 8) {
                runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        // sortIndex 1 only adds the message to chat 1.5 s later and skips every
                        // other step.
                        if (message.sortIndex == 1) {
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    addMessage(message);
                                }
                            }, 1500);
                        } else {
                            try {
                                // Entry messages feed the banner queue and start its loop if it is
                                // idle.
                                if (message.messageType == 5) {
                                    chatMessages.add(message);
                                    if (!isMicRequested) {
                                        handler.sendEmptyMessage(msgEnterNotice);
                                    }
                                }
                                // A type 4 message addressed to the user sets isRecorded from
                                // displayFlag.
                                if (message.messageType == 4 && message.readTime == UserSession.getUid()) {
                                    if (message.displayFlag == 1) {
                                        isRecorded = true;
                                    } else {
                                        isRecorded = false;
                                    }
                                }
                                // For the user's own messages of type 3 or less, itemLevel becomes
                                // the new room role unless the user is the creator, and pageSize
                                // keeps the highest itemIndex seen.
                                if (message.serverTime == UserSession.getUid() && message.messageType <= 3) {
                                    if (!isCreator) {
                                        roomInfo.pageIndex = message.itemLevel;
                                        api.role = message.itemLevel;
                                        refreshLevel();
                                    }
                                    if (message.itemIndex > roomInfo.pageSize) {
                                        roomInfo.pageSize = message.itemIndex;
                                    }
                                }
                                if (!message.isAnonymous) {
                                    if (message.messageType == 6) {
                                        // Game id 6 is the dice. createTime 0 is the reveal: the
                                        // user's own roll sets lastSeatIndex to 2, the values show
                                        // to everyone, and the dice hide after 3 s.
                                        if (message.expression.id == 6) {
                                            if (message.createTime == 0L) {
                                                if (message.serverTime == UserSession.getUid()) {
                                                    LiveModeView.lastSeatIndex = 2;
                                                }
                                                if (message.serverTime == roomId) {
                                                    // result packs three dice as decimal digits:
                                                    // hundreds, tens and units. For 352 the dice show 3,
                                                    // 5 and 2. A value of 1000 or more puts a number
                                                    // above 9 on the first die.
                                                    api.showDice(message.expression.result / 100, anchorGame1);
                                                    api.showDice((message.expression.result % 100) / 10, anchorGame2);
                                                    api.showDice(message.expression.result % 10, anchorGame3);
                                                } else {
                                                    // order is the 1-based seat number, so order 3 uses
                                                    // diceImages 6 to 8.
                                                    api.showDice(message.expression.result / 100, diceImages[(message.expression.order - 1) * 3]);
                                                    api.showDice((message.expression.result % 100) / 10, diceImages[(message.expression.order - 1) * 3 + 1]);
                                                    api.showDice(message.expression.result % 10, diceImages[(message.expression.order - 1) * 3 + 2]);
                                                }
                                                new Handler().postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        if (message.serverTime == roomId) {
                                                            anchorDicePanel.setVisibility(View.GONE);
                                                        } else {
                                                            diceViews[message.expression.order - 1].setVisibility(View.GONE);
                                                        }
                                                    }
                                                }, 3000);
                                            } else {
                                                // Otherwise the roll is starting: the expression
                                                // plays, the user's own roll sets lastSeatIndex to
                                                // 1, and after 3.2 s the dice show, with values only
                                                // for the roller.
                                                showEntry(message.expression);
                                                if (message.serverTime == UserSession.getUid()) {
                                                    LiveModeView.lastSeatIndex = 1;
                                                }
                                                new Handler().postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        if (message.serverTime == roomId) {
                                                            anchorDicePanel.setVisibility(View.VISIBLE);
                                                            if (message.serverTime == UserSession.getUid()) {
                                                                api.showDice(message.expression.result / 100, anchorGame1);
                                                                api.showDice((message.expression.result % 100) / 10, anchorGame2);
                                                                api.showDice(message.expression.result % 10, anchorGame3);
                                                            } else {
                                                                api.showDice(0, anchorGame1);
                                                                api.showDice(0, anchorGame2);
                                                                api.showDice(0, anchorGame3);
                                                            }
                                                        } else {
                                                            diceViews[message.expression.order - 1].setVisibility(View.VISIBLE);
                                                            if (message.serverTime == UserSession.getUid()) {
                                                                api.showDice(message.expression.result / 100, diceImages[(message.expression.order - 1) * 3]);
                                                                api.showDice((message.expression.result % 100) / 10, diceImages[(message.expression.order - 1) * 3 + 1]);
                                                                api.showDice(message.expression.result % 10, diceImages[(message.expression.order - 1) * 3 + 2]);
                                                            } else {
                                                                api.showDice(0, diceImages[(message.expression.order - 1) * 3]);
                                                                api.showDice(0, diceImages[(message.expression.order - 1) * 3 + 1]);
                                                                api.showDice(0, diceImages[(message.expression.order - 1) * 3 + 2]);
                                                            }
                                                        }
                                                    }
                                                }, 3200);
                                            }
                                        } else {
                                            showEntry(message.expression);
                                        }
                                    }
                                    // Dice messages (type 6 with game id 6) never add a chat
                                    // line. Every other non-anonymous message in this range does.
                                    if (message.expression == null || message.messageType != 6 || message.expression.id != 6) {
                                        addMessage(message);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else if (message.messageType == 9) {
                // Type 9 passes messages with a positive giftTotal to the title callback as action
                // 1.
                runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        if (message.giftTotal > 0 && titleBackListener != null) {
                            titleBackListener.onMessageAction(message, 1);
                        }
                    }
                });
            } else if (message.messageType == 10) {
                // Type 10 ends the live: recoverEnabled follows isPinned, an open user card is
                // closed, and the room is closed before the end screen opens.
                runOnUi(new Runnable() {

                    @Override
                    public void run() {

                        recoverEnabled = message.isPinned;
                        if (liveDialog != null && liveDialog.isShowing()) {
                            liveDialog.cancel();
                        }
                        closeRoom(new BooleanCallback() {

                            @Override
                            public void onResult(boolean b) {
                                // Both outcomes open the end screen once closeRoom reports back;
                                // the boolean result is not consulted. Only the self case keeps
                                // the message in ChatUtils.currentRoom and passes type 1; everyone
                                // else gets type 2.
                                if (isSelf(UserSession.getUid())) {
                                    ChatUtils.currentRoom = message;
                                    startIntent(new Intent(activity, LiveEndActivity.class).putExtra("type", 1).putExtra("roomId", roomId));
                                } else {
                                    startIntent(new Intent(activity, LiveEndActivity.class).putExtra("type", 2).putExtra("roomId", roomId));
                                }
                            }
                        }, isSelf(UserSession.getUid()));
                    }
                });
            } else if (message.messageType == 11) {

                // Type 11 redraws the rank avatars with the same layout as initViews, from
                // mentionNames.
                runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        for (int i = 0; i < 3; i++) {
                            rankAvatars[i].setVisibility(View.GONE);
                            rankKeyImages[i].setVisibility(View.GONE);
                        }

                        if (message.mentionNames != null && message.mentionNames.size() > 0) {
                            switch (message.mentionNames.size()) {
                                case 1:
                                    rankKeyImages[2].setVisibility(View.VISIBLE);
                                    rankAvatars[0].setVisibility(View.VISIBLE);
                                    ImageLoader.loadAvatar(rankAvatars[0], message.mentionNames.get(0));
                                    break;
                                case 2:
                                    rankAvatars[1].setVisibility(View.VISIBLE);
                                    ImageLoader.loadAvatar(rankAvatars[1], message.mentionNames.get(1));
                                    rankKeyImages[1].setVisibility(View.VISIBLE);
                                    rankAvatars[0].setVisibility(View.VISIBLE);
                                    ImageLoader.loadAvatar(rankAvatars[0], message.mentionNames.get(0));
                                    break;
                                case 3:
                                    rankAvatars[1].setVisibility(View.VISIBLE);
                                    ImageLoader.loadAvatar(rankAvatars[1], message.mentionNames.get(1));
                                    rankAvatars[2].setVisibility(View.VISIBLE);
                                    ImageLoader.loadAvatar(rankAvatars[2], message.mentionNames.get(2));
                                    rankKeyImages[0].setVisibility(View.VISIBLE);
                                    rankAvatars[0].setVisibility(View.VISIBLE);
                                    ImageLoader.loadAvatar(rankAvatars[0], message.mentionNames.get(0));
                                    break;
                                default:
                                    break;
                            }
                        }

                    }
                });

            } else if (message.messageType == 12) {

                // Type 12: userId is the new user type, stored and passed on to the title
                // callback.
                runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        UserSession.userType = (int) message.userId;
                        if (titleBackListener != null) {
                            titleBackListener.onTabChanged((int) message.userId);
                        }
                    }
                });

            } else if (message.messageType == 13) {

                // Type 13 carries popularity in audioDuration and formats it as initViews does.
                runOnUi(new Runnable() {

                    @Override
                    public void run() {

                        if (message.audioDuration > 10000) {
                            popularityText.setText("人气值：" + String.format("%.2f", message.audioDuration / 10000.0) + "w");
                            if (message.audioDuration > 1000000) {
                                popularityText.setText("人气值：" + String.format("%.1f", message.audioDuration / 10000.0) + "w");
                            }
                        } else {
                            popularityText.setText("人气值：" + message.audioDuration);
                        }
                    }
                });

            } else if (message.messageType == 14) {
                // Type 14 changes the theme. No name restores the defaults. Otherwise
                // extraSubtitle is the comma list: with 4 parts, parts 3, 2 and 1 go to bgThree,
                // bgTwo and bgFour. An empty list returns before onShareInfo.
                runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(message.senderName)) {
                            String answerBody1 = "https://cdn.sample.example/img/files1/2019/07/24/11/7962669150764281783.png";
                            String answerBody2 = "https://cdn.sample.example/img/files1/2019/07/22/19/8354504723610045918.png";
                            String answerBody3 = "https://cdn.sample.example/img/files1/2019/07/22/19/6549416499551390564.png";
                            titleBackListener.onShareInfo(0, message.senderName, answerBody1, answerBody2, answerBody3);
                            ImageLoader.loadImage(bgThree, "https://cdn.sample.example/img/files1/2019/07/22/19/6036765635574801067.png");
                            ImageLoader.loadImage(bgFour, "https://cdn.sample.example/img/files1/2019/07/22/19/6549416499551390564.png");
                            ImageLoader.loadImage(bgTwo, "https://cdn.sample.example/img/files1/2019/07/22/19/8354504723610045918.png");

                        } else {
                            String options = message.extraSubtitle;

                            if (TextUtils.isEmpty(options)) {
                                return;
                            }
                            String[] temp = options.split(",");
                            if (temp.length == 4) {
                                ImageLoader.loadImage(bgThree, temp[3]);
                                ImageLoader.loadImage(bgTwo, temp[2]);
                                ImageLoader.loadImage(bgFour, temp[1]);
                            }

                            titleBackListener.onShareInfo(0, message.senderName, "", "", "");

                        }
                    }
                });

            } else if (message.messageType == 15) {

                // Type 15: pinRank 1 and 2 pick expression ids 10000 and 10001, and giftOrder
                // becomes the order that showEntry range-checks.
                runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        addMessage(message);
                        OrderResult userInfo = new OrderResult();
                        if (message.pinRank == 1) {
                            userInfo.id = 10000;
                        } else if (message.pinRank == 2) {
                            userInfo.id = 10001;
                        }
                        userInfo.order = message.giftOrder;
                        showEntry(userInfo);
                    }
                });

            } else if (message.messageType == 16) {
                // Queued through runOnUi, on the thread where the handler takes entries.
                runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        giftQueue.add(message);
                    }
                });
            } else if (message.messageType >= 1001 && message.messageType <= 2000) {
                // Types 1001 to 2000 are room state updates.
                switch (message.messageType) {
                    case 1001:
                        roomInfo.isReplay = message.isRead;
                        postEmptyTask();
                        break;
                    case 1002:
                        roomInfo.liveId = message.messageText;
                        onResumeHook();
                        runOnUi(new Runnable() {

                            @Override
                            public void run() {

                                if (titleBackListener != null) {
                                    titleBackListener.onTextEntered(roomInfo.liveId);
                                }
                            }
                        });
                        break;
                    case 1003:
                        roomInfo.categoryId = message.comboIndex;
                        postEmpty();
                        runOnUi(new Runnable() {

                            @Override
                            public void run() {

                                if (api.modeListener != null) {
                                    api.modeListener.onModeReset(roomInfo.categoryId);
                                }
                                if (titleBackListener != null) {
                                    titleBackListener.onDismiss(roomInfo.categoryId);
                                }
                            }
                        });
                        break;
                    case 1004:
                        roomInfo.notice = message.messageText;
                        refreshNotice();
                        break;
                    // 1005 puts a non-empty banner at the head of pendingMessages and releases the
                    // effect gate, so it plays next.
                    case 1005:
                        roomInfo.bannerStatus = message.extraJson;
                        onResumeHook();
                        if (!TextUtils.isEmpty(message.extraJson)) {
                            pendingMessages.add(0, message);
                            runOnUi(new Runnable() {

                                @Override
                                public void run() {

                                    try {
                                        resetEffectGate(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        break;
                    case 1006:
                        runOnUi(new Runnable() {

                            @Override
                            public void run() {

                                try {
                                    pushGiftMessage(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 1007:
                        if (message.seat != null && message.seat.seat >= 0 && message.seat.seat < seatCount) {
                            runOnUi(new Runnable() {

                                @Override
                                public void run() {

                                    try {
                                        // In quiz mode, updates for seat number 8 are ignored
                                        // while stage two is active (bingSteps[1] set,
                                        // bingSteps[2] not).
                                        if (KeyboardUtils.liveMode == 4 && message.seat.getSeatNumber() == 8 && bingSteps[1] != 0 && bingSteps[2] == 0) {
                                            return;
                                        }
                                        // vague updates apply after 2 s; all others apply at once,
                                        // with the same steps.
                                        if (message.seat.vague) {
                                            handler.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // If the old seat was the user's, its uid is kept on
                                                    // the new entry, so handleSeatState still sees the
                                                    // user's own seat and can leave it.
                                                    if (roomInfo.seats[message.seat.seat].isSelf()) {
                                                        message.seat.uid = roomInfo.seats[message.seat.seat].uid;
                                                    }
                                                    roomInfo.seats[message.seat.seat] = message.seat;
                                                    // seatList holds the host at index 0, so seat i is
                                                    // at index i + 1.
                                                    seatList.set(message.seat.seat + 1, message.seat);
                                                    handleSeatState(message.seat);
                                                    updateSeatView(message.seat);
                                                    refreshSeatStatus();
                                                    if (isBearMode) {
                                                        hasBearTag = false;
                                                    }
                                                    // passive 1 on the user's own seat means someone
                                                    // placed them there. A dialog says the mic is still
                                                    // off, and the seat is redrawn after 1.5 s.
                                                    if (message.seat.passive == 1 && message.seat.uid == UserSession.getUid()) {
                                                        new ConfirmDialog(activity, false, null, "你已被房主或管理员抱上麦，但\n未开启麦克风，如需说话，请打\n开麦克风", "确定").show();
                                                        handler.postDelayed(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                updateSeatView(message.seat);
                                                            }
                                                        }, 1500);
                                                    }
                                                }
                                            }, 2000);
                                        } else {
                                            if (roomInfo.seats[message.seat.seat].isSelf()) {
                                                message.seat.uid = roomInfo.seats[message.seat.seat].uid;
                                            }
                                            roomInfo.seats[message.seat.seat] = message.seat;
                                            seatList.set(message.seat.seat + 1, message.seat);
                                            handleSeatState(message.seat);
                                            updateSeatView(message.seat);
                                            refreshSeatStatus();
                                            if (isBearMode) {
                                                hasBearTag = false;
                                            }
                                            if (message.seat.passive == 1 && message.seat.uid == UserSession.getUid()) {
                                                new ConfirmDialog(activity, false, null, "你已被房主或管理员抱上麦，但\n未开启麦克风，如需说话，请打\n开麦克风", "确定").show();
                                                handler.postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        updateSeatView(message.seat);
                                                    }
                                                }, 1500);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        break;
                    case 1008:
                        runOnUi(new Runnable() {

                            @Override
                            public void run() {

                                try {
                                    refreshSeatState(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 1009:
                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                onSeatMessage(message);
                            }
                        });
                        break;
                    case 1010:
                        runOnUi(new Runnable() {

                            @Override
                            public void run() {

                                try {
                                    // 1010: the named user gets the mic back after 2 s, and
                                    // everyone else has theirs disabled.
                                    if (message.serverTime == UserSession.getUid()) {
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {

                                                MicController.enableMic();
                                            }
                                        }, 2000);
                                    } else {
                                        MicController.disableMic();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 1013: {
                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                // 1013 switches the mode to replyId. Users for whom isSelf is
                                // false are told to take a seat again unless the new mode is 0.
                                // Quiz, bear and panel state are then reset before the
                                // mode-specific views are set.
                                if (!isSelf(UserSession.getUid()) && message.replyId != 0) {
                                    new ConfirmDialog(activity, true, "提示", "房间已切换房间模式，请重新上麦", "我知道了").show();
                                }
                                exerciseView.setVisibility(View.VISIBLE);
                                roomInfo.pkScore = message.replyId;
                                KeyboardUtils.liveMode = message.replyId;
                                leftPanel.setVisibility(View.GONE);
                                quizRightPanel.setVisibility(View.GONE);
                                ChatUtils.speedLimit = 0;
                                gameStarted = false;
                                bingSteps[0] = 1;
                                bingSteps[1] = 0;
                                bingSteps[2] = 0;
                                stateOverlay.setVisibility(View.GONE);

                                applyModeLayout(message.replyId);
                                if (titleBackListener != null) {
                                    titleBackListener.onItemSelected(0, 0);
                                }

                                cpView.setVisibility(View.GONE);
                                waiPlatoonView.setVisibility(View.GONE);
                                resetState();
                                if (bearProgressBar != null) {
                                    bearProgressBar.setProgress(0);
                                }
                                if (bearCountText != null) {
                                    bearCountText.setText("0");
                                }
                                if (livePanel != null) {
                                    if (loveAnimDrawable != null) {
                                        loveAnimDrawable.stop();
                                        loveAnimView.setVisibility(View.GONE);
                                    }
                                    // Stops the small-love countdown: -1 makes the next
                                    // msgBearCountdown tick end its loop.
                                    countdownElapsed = -2;
                                    countdownRemaining = -1;
                                    countdownText2.setText("");
                                    bigSmallView.setVisibility(View.GONE);
                                    smallLoveWave.setProgress(0.0F);
                                    waveHeader.setProgress(0.0F);
                                    bearImage.clearAnimation();
                                    isBearWaiting = false;
                                    bearImage.setImageResource(R.drawable.ic_ning1);
                                    bearProgressBar.setProgress(0);
                                    bearAngle = 180;
                                }
                                modeSwitchPanel.setVisibility(View.GONE);
                                modePanel.setVisibility(View.VISIBLE);
                                switch (message.replyId) {
                                    case 1:
                                        // Mode 1 sets the countdown to 180 without sending
                                        // msgBearCountdown; message 1019 starts it.
                                        if (api.roomId != UserSession.getUid()) {
                                            modePanel.setVisibility(View.GONE);
                                        }
                                        exerciseView.setVisibility(View.GONE);
                                        modeSwitchPanel.setVisibility(View.VISIBLE);
                                        if (titleBackListener != null) {
                                            titleBackListener.onItemSelected(1, 0);
                                        }
                                        stateOverlay.setVisibility(View.VISIBLE);
                                        seatLine2View.setVisibility(View.VISIBLE);

                                        stateOverlay.setVisibility(View.INVISIBLE);
                                        countdownElapsed = 0;
                                        countdownRemaining = 180;
                                        countdownStart = 180;

                                        break;
                                    case 2:
                                        stateOverlay.setVisibility(View.VISIBLE);
                                        seatLine2View.setVisibility(View.GONE);

                                        break;
                                    case 3:
                                        stateOverlay.setVisibility(View.VISIBLE);
                                        seatLine2View.setVisibility(View.VISIBLE);
                                        animBitImage.setVisibility(View.VISIBLE);
                                        break;
                                    case 4:
                                        animBitImage.setVisibility(View.GONE);
                                        stateOverlay.setVisibility(View.VISIBLE);
                                        seatLine2View.setVisibility(View.VISIBLE);
                                        leftPanel.setVisibility(View.VISIBLE);
                                        quizRightPanel.setVisibility(View.VISIBLE);
                                        // Mode 4 sets ChatUtils.speedLimit to 40, makes the owner
                                        // the quiz host and shows stage one.
                                        ChatUtils.speedLimit = 40;
                                        waiPlatoonView.setVisibility(View.VISIBLE);
                                        cpView.setVisibility(View.VISIBLE);

                                        gameStarted = true;
                                        roomInfo.hostUid = roomId;
                                        roomInfo.hostAvatar = roomInfo.closeHint;
                                        bingSteps[0] = 1;
                                        showStage(1);
                                        effectPlayer.dispatchSmallGift();
                                        break;
                                    default:
                                        break;
                                }

                            }
                        });
                        break;
                    }
                    case 1014: {

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                // 1014 takes pinnedFlag seconds off the small-love countdown: 120
                                // left minus 30 gives 90.
                                countdownRemaining = countdownRemaining - message.pinnedFlag;
                            }
                        });
                    }
                    break;
                    case 1015: {

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                smallLoveWave.setProgress(0.0F);
                                // 1015: pinnedFlag is the big wave's percent. 100 plays the full
                                // animation and fills the small wave; any other value starts a new
                                // small countdown of durationMs ticks, one per second.
                                waveHeader.setProgress(message.pinnedFlag / 100.0F);
                                bigSmallView.setVisibility(View.GONE);
                                if (message.pinnedFlag == 100) {
                                    if (loveAnimDrawable != null) {
                                        loveAnimDrawable.start();
                                        loveAnimView.setVisibility(View.VISIBLE);
                                    }
                                    titleBackListener.onShowSnowflakes();
                                    smallLoveWave.setProgress(1.0F);
                                    countdownText2.setText("");
                                } else {
                                    countdownStart = message.durationMs;
                                    countdownRemaining = message.durationMs;

                                    handler.sendEmptyMessage(msgBearCountdown);
                                }
                            }
                        });
                    }
                    break;
                    case 1016: {

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                bearCountText.setText("" + message.pinnedFlag);
                            }
                        });
                    }
                    break;
                    case 1017: {

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                // 1017: tagType 1 to 3 put a bear picture on seat 0, 4 restores
                                // the plain seat, and any other value only clears hasBearTag.
                                switch (message.tagType) {
                                    case 1:
                                        hasBearTag = true;
                                        ImageLoader.setImageRes(bearSeats[0], R.drawable.ic_bear_boy);
                                        break;
                                    case 2:
                                        hasBearTag = true;
                                        ImageLoader.setImageRes(bearSeats[0], R.drawable.ic_bear_girl);
                                        break;
                                    case 3:
                                        hasBearTag = true;
                                        ImageLoader.setImageRes(bearSeats[0], R.drawable.ic_bear_friend);
                                        break;
                                    case 4:
                                        hasBearTag = false;
                                        ImageLoader.setImageRes(bearSeats[0], R.drawable.ic_live_fun_seat);
                                        break;
                                    default:
                                        hasBearTag = false;
                                        break;
                                }
                            }
                        });
                    }
                    break;
                    case 1018: {

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                setBearTopic(message.topic, message.label, message.custom);
                            }
                        });
                    }
                    break;
                    case 1019: {

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                // 1019: priority 1 starts a 180-tick small countdown; any other
                                // value stops it and clears both waves.
                                if (message.priority == 1) {
                                    countdownElapsed = 0;
                                    countdownRemaining = 180;
                                    countdownStart = 180;
                                    handler.sendEmptyMessage(msgBearCountdown);
                                } else {
                                    if (loveAnimDrawable != null) {
                                        loveAnimDrawable.stop();
                                        loveAnimView.setVisibility(View.GONE);
                                    }
                                    countdownElapsed = -2;
                                    countdownRemaining = -1;
                                    countdownText2.setText("");
                                    bigSmallView.setVisibility(View.GONE);
                                    smallLoveWave.setProgress(0.0F);
                                    waveHeader.setProgress(0.0F);
                                }
                            }
                        });
                    }
                    break;
                    case 1020: {

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                // 1020: repeatCount 1 sets showBoxPrize and tells the owner prize
                                // messages are off; any other value turns them back on.
                                if (message.repeatCount == 1) {
                                    KeyboardUtils.showBoxPrize = true;
                                    if (api.roomId == UserSession.getUid()) {
                                        ToastUtil.show("中奖通知已关闭");
                                    }
                                } else {
                                    KeyboardUtils.showBoxPrize = false;
                                    if (api.roomId == UserSession.getUid()) {
                                        ToastUtil.show("中奖通知已开启");
                                    }
                                }
                            }
                        });
                    }
                    break;
                    case 1021: {

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                addMessage(message);
                            }
                        });
                    }
                    break;
                    case 1022: {

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                playGiftAnim(77, message);
                            }
                        });
                    }
                    break;
                    case 1024: {
                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                // 1024: contributionCount 1 turns balloon play on and any other
                                // value turns it off; the heat count restarts at 0 either way.
                                if (message.contributionCount == 1) {
                                    KeyboardUtils.balloonOpen = true;
                                    balloonCountText.setText("0");
                                    balloonView.setVisibility(View.VISIBLE);
                                    setAnimFirst(balloonView);
                                    ToastUtil.show("爆气球玩法已开启");
                                } else {
                                    KeyboardUtils.balloonOpen = false;
                                    balloonCountText.setText("0");
                                    balloonView.setVisibility(View.GONE);
                                    balloonView.clearAnimation();
                                    ToastUtil.show("爆气球玩法已关闭");
                                }
                            }
                        });
                    }
                    break;
                    case 1025: {

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                // 1025 with contributionCount 1 is the explosion.
                                // ChatUtils.isTransitioning blocks overlapping runs and any size
                                // updates until it ends.
                                if (message.contributionCount == 1) {
                                    balloonCountText.setVisibility(View.GONE);
                                    balloonUnitText.setVisibility(View.GONE);
                                    balloonCountText.setText("" + message.pinnedFlag);
                                    if (!ChatUtils.isTransitioning) {
                                        ChatUtils.isTransitioning = true;
                                        balloonView.clearAnimation();
                                        // Moves the balloon to the top centre. Example: on a
                                        // screen 1080 px wide with dp(86) = 258 px, moveX is 540 -
                                        // 129 = 411 px to the left.
                                        final int moveX = DensityUtil.screenWidth / 2 - DensityUtil.dp(86) / 2;
                                        final int moveY = DensityUtil.screenHeight - DensityUtil.dp(240 + 26);
                                        AnimationSet set = new AnimationSet(true);
                                        set.addAnimation(balloonInAnim);
                                        set.addAnimation(new TranslateAnimation(0.0F, -moveX, 0.0F, -moveY));
                                        set.setDuration(1000);
                                        set.setFillAfter(true);
                                        balloonView.startAnimation(set);
                                        // After 2 s the title callback gets action 2 and the
                                        // balloon flies 500 px further up. When that ends it
                                        // returns to its base size of 61 × 50 dp and its idle
                                        // animation.
                                        handler.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (titleBackListener != null) {
                                                    titleBackListener.onMessageAction(message, 2);
                                                }
                                                AnimationSet set1 = new AnimationSet(true);
                                                set1.addAnimation(balloonOutAnim);
                                                set1.addAnimation(new TranslateAnimation(-moveX, -moveX, -moveY, -moveY - 500));
                                                set1.setDuration(1000);
                                                set1.setFillAfter(true);
                                                balloonView.startAnimation(set1);
                                                set1.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        balloonIcon.getLayoutParams().height = DensityUtil.dp(61);
                                                        balloonIcon.getLayoutParams().width = DensityUtil.dp(50);
                                                        balloonView.clearAnimation();
                                                        setAnimFirst(balloonView);
                                                        ChatUtils.isTransitioning = false;
                                                        balloonCountText.setVisibility(View.VISIBLE);
                                                        balloonUnitText.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                            }
                                        }, 2000);
                                    }

                                } else if (!ChatUtils.isTransitioning) {
                                    balloonCountText.setVisibility(View.VISIBLE);
                                    balloonUnitText.setVisibility(View.VISIBLE);
                                    // the balloon grows with the share of the target that is reached
                                    balloonIcon.getLayoutParams().height = DensityUtil.dp((int) ((double) message.pinnedFlag / (double) roomInfo.rewardCount * 36.0 + 61.0));
                                    balloonIcon.getLayoutParams().width = DensityUtil.dp((int) ((double) message.pinnedFlag / (double) roomInfo.rewardCount * 45.0 + 50.0));
                                    balloonCountText.setText("" + message.pinnedFlag);
                                    // Jumps to half scale and lets the spring bring it back to
                                    // full size.
                                    scaleSpring.setCurrentValue(1.0);
                                    scaleSpring.setEndValue(0.0);
                                }
                            }

                        });

                    }
                    break;
                    default:
                        break;
                }
            } else if (message.messageType >= 2001 && message.messageType <= 3000) {
                // Types 2001 to 3000 are notices aimed at the user; 2001 removes the user from the
                // room.
                switch (message.messageType) {
                    case 2001:
                        exitRoomWithMessage("你已被踢出房间");
                        break;
                    case 2002:
                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    new ConfirmDialog(activity, false, "官方提示", message.messageText, "知道了").show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 2003:
                        // 2003: itemLevel is the user's new role, applied to roomInfo and api
                        // before the UI refresh.
                        roomInfo.pageIndex = message.itemLevel;
                        api.role = message.itemLevel;
                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (api.modeListener != null) {
                                        api.modeListener.onModeChanged(message.itemLevel);
                                    }
                                    refreshLevel();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 2004:
                        roomInfo.pageSize = message.itemIndex;
                        break;
                    case 2005:
                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    addMessage(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        break;
                    case 2006:
                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // The dialog's last argument is true only for a seated user in
                                    // a room that is not their own.
                                    AnswerDialog answerDialog = new AnswerDialog(activity, false, R.layout.dialog_answer,
                                            message.hostInfo, !api.isSelfRoom() && ready);
                                    answerDialog.show();
                                    // State 3 updates the question label; isLast also sets
                                    // answerState to 2.
                                    if (message.hostInfo != null && message.hostInfo.state == 3) {
                                        if (message.hostInfo.isLast) {
                                            answerState = 2;
                                            cpLastText.setText("结束");

                                        } else {
                                            // subjectId counts from 0, so 0 shows as 第1题.
                                            cpLastText.setText("第" + (message.hostInfo.subjectId + 1) + "题");
                                        }

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 2007:

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                // 2007 reveals answers: the four score pictures load and up to
                                // eight answers show for 5 s. answerType 1 gives image URLs.
                                // Otherwise codes 1 to 4 pick the A to D backgrounds, and any
                                // other code clears the background.
                                if (message.richInfo != null) {
                                    ImageLoader.loadImage(answerAvatar1, message.richInfo.scoreAPic);
                                    ImageLoader.loadImage(answerAvatar2, message.richInfo.scoreBPic);
                                    ImageLoader.loadImage(answerAvatar3, message.richInfo.scoreCPic);
                                    ImageLoader.loadImage(answerAvatar4, message.richInfo.scoreDPic);

                                    if (message.richInfo.answerType == 1) {
                                        for (int i = 0; i < message.richInfo.answers.size(); i++) {
                                            answerOptionViews[i].setVisibility(View.VISIBLE);
                                            ImageLoader.loadImage(answerOptionViews[i], message.richInfo.answers.get(i));
                                        }

                                        handler.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                for (int i = 0; i < 8; i++) {
                                                    answerOptionViews[i].setVisibility(View.GONE);
                                                }
                                            }
                                        }, 5000);
                                    } else {
                                        if (message.richInfo.answers != null && message.richInfo.answers.size() > 0) {
                                            for (int i = 0; i < message.richInfo.answers.size(); i++) {
                                                ImageLoader.loadImage(answerOptionViews[i], "");
                                                answerOptionViews[i].setVisibility(View.VISIBLE);
                                                switch (message.richInfo.answers.get(i)) {
                                                    case "1":
                                                        answerOptionViews[i].setBackgroundResource(R.drawable.ic_ask_a);
                                                        break;
                                                    case "2":
                                                        answerOptionViews[i].setBackgroundResource(R.drawable.ic_ask_b);
                                                        break;
                                                    case "3":
                                                        answerOptionViews[i].setBackgroundResource(R.drawable.ic_ask_c);
                                                        break;
                                                    case "4":
                                                        answerOptionViews[i].setBackgroundResource(R.drawable.ic_ask_d);
                                                        break;
                                                    default:
                                                        answerOptionViews[i].setBackgroundResource(0);
                                                        break;
                                                }
                                            }
                                            handler.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    for (int i = 0; i < 8; i++) {
                                                        answerOptionViews[i].setVisibility(View.GONE);
                                                    }

                                                }
                                            }, 5000);
                                        }
                                    }

                                }
                            }
                        });
                        break;
                    case 2008:

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {

                                // 2008 moves the quiz stage: 1 resets it, 2 enters stage two, and
                                // 3 enters stage three at question 1.
                                switch (message.totalCoins) {
                                    case 1:
                                        resetState();
                                        break;
                                    case 2:
                                        bingSteps[1] = 2;
                                        cpCenterText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center);
                                        cpLastText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center_w);
                                        cpOneImage.setImageResource(R.drawable.ic_live_start_y);
                                        cpTwoImage.setImageResource(R.drawable.ic_live_start_n);
                                        showStage(2);
                                        break;
                                    case 3:
                                        bingSteps[2] = 3;
                                        cpLastText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center);
                                        cpTwoImage.setImageResource(R.drawable.ic_live_start_y);
                                        cpLastText.setText("第1题");
                                        showStage(3);
                                        break;
                                    default:
                                        break;
                                }

                            }
                        });
                        break;
                    case 2009:

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {

                                try {
                                    // 2009 sets the quiz host. contributionCount 0 hands the seat
                                    // back to the anchor, releasing the mic if the user was host.
                                    // Otherwise the host fields come from the message, and a new
                                    // host who is the user takes the mic. seatList[0] is rebuilt
                                    // either way.
                                    if (message.contributionCount == 0) {
                                        roomInfo.hostName = roomInfo.anchorName;
                                        roomInfo.hostAvatar = roomInfo.closeHint;
                                        if (roomInfo.hostUid == UserSession.getUid()) {
                                            MicController.releaseMic(UserSession.getUid());
                                            anchorBusy.setVisibility(View.GONE);
                                        }
                                        roomInfo.hostUid = 0L;
                                        roomInfo.hostFrame = roomInfo.inviteUrl;
                                        SeatUser seat = new SeatUser(-1);
                                        seat.head = roomInfo.closeHint;
                                        seat.name = roomInfo.anchorName;
                                        seat.gender = roomInfo.closeCode;
                                        seat.uid = roomInfo.anchorUid;
                                        seat.state = 0;
                                        seat.reserved = true;
                                        seatList.set(0, seat);

                                    } else {
                                        // Host fields are taken from message fields as they stand:
                                        // createTime as uid, channelName as name, targetAvatar as
                                        // avatar, itemIndex as level and decorationUrl as frame.
                                        roomInfo.hostUid = message.createTime;
                                        roomInfo.hostName = message.channelName;
                                        roomInfo.hostAvatar = message.targetAvatar;
                                        roomInfo.streamState = message.itemIndex;
                                        roomInfo.hostFrame = message.decorationUrl;
                                        if (roomInfo.hostUid == UserSession.getUid()) {
                                            MicController.takeMic(UserSession.getUid());
                                            micIcon.setImageResource(R.drawable.ic_live_mai_yes);
                                        }
                                        SeatUser seat = new SeatUser(-1);
                                        seat.head = roomInfo.hostAvatar;
                                        seat.name = roomInfo.hostName;
                                        seat.gender = roomInfo.streamState;
                                        seat.uid = roomInfo.hostUid;
                                        seat.state = 0;
                                        seat.reserved = true;
                                        seatList.set(0, seat);
                                    }
                                    anchorNameText.setText(roomInfo.hostName);
                                    ImageLoader.loadAvatar(anchorHead, roomInfo.hostAvatar);
                                    ImageLoader.loadImage(anchorInvite, roomInfo.hostFrame);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 2010:

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                // 2010 queues one enter effect per contributor, numbering them
                                // from 1 in lastTime. The quiz resets after 4 s per contributor,
                                // for example 12 s for 3.
                                if (!TextUtils.isEmpty(message.giftUnit) && message.contributors != null && message.contributors.size() > 0) {
                                    for (int i = 0; i < message.contributors.size(); i++) {
                                        message.lastTime = i + 1;
                                        enterEffectQueue.add(message);
                                        drainEnterEffects();
                                    }

                                }
                            }
                        });

                        if (message.contributors != null) {
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    resetState();
                                }
                            }, message.contributors.size() * 4000);
                        }
                        break;
                    case 2011: {

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                if (api.giftListener != null) {
                                    api.giftListener.onGiftShown(message.vipLevel, message.answer, message.pinnedFlag, message.effectId);
                                }
                            }
                        });
                    }
                    break;
                    case 2012: {
                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                if (platoonMessageView != null) {
                                    platoonMessageView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                    break;
                    case 2013: {

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    addMessage(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
                    case 2014: {

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                if (titleBackListener != null) {
                                    titleBackListener.onTabChanged(message.contributionTotal);
                                }
                                if (api.refreshListener != null) {
                                    api.refreshListener.onRefresh();
                                }
                            }
                        });
                    }
                    break;
                    case 2016:

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                // 2016: displayFlag 0 shows a day-count prize dialog after 17 s;
                                // any other value shows the plain one at once.
                                if (message.displayFlag == 0) {
                                    handler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {

                                            DialogFactory.createLotteryResultDialog(activity, message.senderName, message.giftName + " x" + message.comboCount + "天",
                                                    message.messageText, 2).show();
                                        }
                                    }, 1000 * 17);
                                } else {
                                    DialogFactory.createLotteryResultDialog(activity, message.senderName, message.giftName + " x" + message.comboCount, message.messageText, 1)
                                            .show();
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empty in this class, so the call from onLiveStateChanged does nothing here.
     */
    @Override
    protected void refreshGiftPanel() {
    }

    /**
     * Shows the user card for uid. The profile loads on a worker. The dialog is created once and
     * reused, so every show binds all its texts and listeners again.
     */
    public void showUserDialog(long uid, int fromType, ChatMessage2 msg, SeatUser seatInfo) {

        if (uid <= 0) {
            ToastUtil.show("榴莲号错误");
            return;
        }

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                final BaseUserInfo2 userInfo = NameplateManager.getInstance().getProfile(roomId, uid);
                // A null reply, or a reply for another uid, is dropped before anything is shown.
                if (userInfo == null || userInfo.uid != uid) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (liveDialog == null) {
                            liveDialog = new CustomDialog(activity, true, R.layout.dialog_live_user);
                            liveDialog.requestNoTitle();
                            liveDialog.findViewById(R.id.v_out).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LiveModeViewFun.this.liveDialog.cancel();
                                }
                            });
                        }
                        synchronized (LiveModeViewFun.this.liveDialog) {
                            final SimpleDraweeView headView = (SimpleDraweeView) liveDialog.findViewById(R.id.iv_head);
                            TextView nameView = (TextView) liveDialog.findViewById(R.id.tv_name);
                            final TextView followView = (TextView) liveDialog.findViewById(R.id.tv_follow);
                            final TextView atView = (TextView) liveDialog.findViewById(R.id.tv_at);
                            final TextView profileView = (TextView) liveDialog.findViewById(R.id.tv_profile);
                            final TextView giveView = (TextView) liveDialog.findViewById(R.id.tv_give);
                            final View giveLineView = liveDialog.findViewById(R.id.v_line_give);
                            TextView userIdView = (TextView) liveDialog.findViewById(R.id.tv_user_id);
                            // suid is shown when it is set, otherwise the uid.
                            if (userInfo.suid != 0) {
                                userIdView.setText("ID: " + userInfo.suid);
                            } else {
                                userIdView.setText("ID: " + uid);
                            }
                            if (uid == UserSession.getUid()) {
                                followView.setVisibility(View.GONE);
                            } else {
                                followView.setVisibility(View.VISIBLE);
                            }
                            ImageLoader.loadAvatar(headView, Navigator.toImageUrl(userInfo.head), DensityUtil.dp(8), 1);
                            // 发私信. 需要打开对方的会话页面
                            liveDialog.findViewById(R.id.tv_message).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (uid == UserSession.getUid()) {
                                        ToastUtil.show("不能和自己聊天");
                                        return;
                                    }
                                    // 打开会话页面
                                    Navigator.openChat(activity, userInfo.uid, userInfo.name, userInfo.head, 0);
                                }
                            });
                            NameplateManager.getInstance().bindUserInfoLongClick(activity, headView, uid, userInfo.name);
                            nameView.setText(userInfo.name);
                            View sexView = liveDialog.findViewById(R.id.v_sex);
                            UiUtils.setOnlineBackground(userInfo.gender, sexView);
                            View sexbgView = liveDialog.findViewById(R.id.v_bg_sex);
                            if (userInfo.gender == 1) {
                                sexbgView.setBackgroundResource(R.drawable.shape_blue_round5);
                            } else {
                                sexbgView.setBackgroundResource(R.drawable.shape_red_round5);
                            }
                            TextView ageView = (TextView) liveDialog.findViewById(R.id.tv_age);
                            ageView.setText("" + Navigator.getAge(userInfo.birthday));
                            View view1 = liveDialog.findViewById(R.id.v_wealth_level);
                            UiUtils.setWealthLevel(userInfo.wealthLevel, view1);
                            View view2 = liveDialog.findViewById(R.id.v_charm_level);
                            UiUtils.setCharmLevel(userInfo.charmLevel, view2);
                            UiUtils.hideView(userInfo.wealthLevel, userInfo.gender, liveDialog.findViewById(R.id.v_level_title));

                            // 关注用户
                            if (userInfo.flwState <= 1) {
                                // flwState 1 or less means not followed. After a successful
                                // follow, the state becomes 3 when the follow is mutual and 2
                                // otherwise.
                                followView.setText("关注TA");
                                followView.setEnabled(true);
                                followView.setBackgroundResource(R.drawable.shape_ef508e_bian_round50);
                                followView.setTextColor(Color.parseColor("#ffffff"));
                                followView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        Navigator.followUser(activity, uid, true, new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // 关注成功后，更新UI
                                                    userInfo.flwState = BlackListApi.getInstance().isMutual ? 3 : 2;
                                                    followView.setText("已关注");
                                                    followView.setEnabled(false);
                                                    followView.setBackgroundResource(R.drawable.shape_f4f4f4_round50);
                                                    followView.setTextColor(Color.parseColor("#999999"));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, null, true);
                                    }
                                });
                            } else {
                                followView.setText("已关注");
                                followView.setBackgroundResource(R.drawable.shape_f4f4f4_round50);
                                followView.setTextColor(Color.parseColor("#999999"));
                                followView.setEnabled(false);
                            }
                            // @对方
                            atView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog != null) {
                                        dialog.cancel();
                                    }
                                    liveDialog.cancel();

                                    if (isOfficialStaff()) {
                                        ToastUtil.show("官方人员禁止发送文字聊天");
                                        return;
                                    }

                                    if (api.hideListener != null) {
                                        api.hideListener.onHide();
                                    }
                                    if (api.messageListener != null) {
                                        api.messageListener.onText(userInfo.name);
                                    }
                                    sendChatPrompt();
                                }
                            });
                            // 个人资料
                            profileView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openProfile(uid, userInfo.name);
                                }
                            });
                            // 举报
                            liveDialog.findViewById(R.id.tv_report).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Report type: roomType 2 gives 1, roomType 3 gives 2, any
                                    // other gives 4.
                                    int type = roomInfo.roomType == 2 ? 1 :
                                            roomInfo.roomType == 3 ? 2 : 4;
                                    DialogFactory.showMemberMenu(activity, type, uid, roomId, userInfo.status == 1, userInfo.name, userInfo.mute);
                                }
                            });
                            // 赠送礼物
                            if (isSelf(uid) || isOnMic(uid)) {
                                // The gift button exists only when isSelf or isOnMic holds for
                                // uid. The user's own card hides it, and any other card opens the
                                // gift panel aimed at uid.
                                if (uid == UserSession.getUid()) {
                                    giveLineView.setVisibility(View.GONE);
                                    giveView.setVisibility(View.GONE);
                                } else {
                                    giveLineView.setVisibility(View.VISIBLE);
                                    giveView.setVisibility(View.VISIBLE);
                                    giveView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (dialog != null) {
                                                dialog.cancel();
                                            }
                                            liveDialog.cancel();
                                            handleEvent(uid, userInfo.name, uid);
                                        }
                                    });
                                }
                            } else {
                                giveLineView.setVisibility(View.GONE);
                                giveView.setVisibility(View.GONE);
                            }
                            liveDialog.show();
                        }
                    }
                });
            }
        });
    }

    /**
     * In micOnlyMode the tap toggles the mic. The music pause here matters only when closing
     * failed, because a successful close already paused the music and cleared playing. Official
     * staff get the anchor staff menu, and anyone else gets the anchor's card.
     */
    protected void showManageMenu() {
        //麦控制，开启关闭
        if (micOnlyMode) {
            if (micEnabled) {
                setAnchorMic(false);
                if (VoiceState.currentMusic != null && VoiceState.playing) {
                    VoiceState.playing = !VoiceState.playing;
                    LiveAgoraEngine.pauseMusic();
                }
            } else {
                setAnchorMic(true);
            }
        } else {
            final String[] items;
            //房间弹窗管理选项
            if (isOfficialStaff()) {
                items = new String[]{"资料", "警告", "封房间", "封号", "全平台禁言", "解除全平台禁言"};
                DialogFactory.showOptions(activity, Arrays.asList(items),
                        new ChoiceListener() {
                            @Override
                            public void onChoice(int tag, int which) {
                                switch (which) {
                                    case 0://资料
                                        showUserDialog(roomInfo.anchorUid, 2, null, null);
                                        break;
                                    case 1://警告
                                        showSuperEditDialog(0, roomInfo.anchorUid, "请输入弹窗警告的内容", false, "发送", 1, false);
                                        break;
                                    case 2://封房间
                                        showSuperEditDialog(2, 0L, "请输入封房间的原因", false, "封房间", 3, false);
                                        break;
                                    case 3://封号
                                        showSuperEditDialog(1, roomInfo.anchorUid, "请输入封账号的原因", false, "封号", 2, true);
                                        break;
                                    case 4://全平台禁言
                                        showSuperEditDialog(5, roomInfo.anchorUid, "如有其它原因请填写", false, "确认", 4, false);
                                        break;
                                    case 5://解除全平台禁言
                                        ThreadPool.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (api.superLiveAction(roomInfo.anchorUid, 5, "", -2)) {
                                                    ToastUtil.show("解除成功");
                                                }
                                                LiveModeViewFun.this.stopProgress();
                                            }
                                        });
                                        break;
                                }
                            }
                        });
            } else {
                showUserDialog(roomInfo.anchorUid, 2, null, null);
            }
        }
    }

    /**
     * Returns the quiz to stage one: answerState 1, bingSteps [1, 0, 0], the default stage visuals
     * and the 默契考验 label, with all eight option views hidden.
     */
    private void resetState() {
        answerState = 1;
        bingSteps[0] = 1;
        bingSteps[1] = 0;
        bingSteps[2] = 0;
        centerTab.setBackgroundResource(R.drawable.bg_live_jiaoyou_center);
        cpCenterText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center_w);
        cpLastText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center_w);
        cpOneImage.setImageResource(R.drawable.ic_live_start_n);
        cpTwoImage.setImageResource(R.drawable.ic_live_start_n);
        cpLastText.setText("默契考验");
        for (int i = 0; i < 8; i++) {
            answerOptionViews[i].setVisibility(View.GONE);
        }
        showStage(1);
    }

    /**
     * Handles results after the base class, and only RESULT_OK. Codes 100 and 200 go to
     * MessageManager's listener, 1 stores the edited notice from the content extra, and 2 opens
     * the music dialog.
     */
    @Override
    protected void onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHandle(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                if (MessageManager.getInstance().activityResultListener != null) {
                    MessageManager.getInstance().activityResultListener.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 1:
                //更新公告
                roomInfo.notice = data.getStringExtra("content");
                refreshNotice();
                break;
            case 200: {
                if (MessageManager.getInstance().activityResultListener != null) {
                    MessageManager.getInstance().activityResultListener.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
            case 2: {
                // 打开选歌面板
                DialogFactory.createMusicDialog(activity).show();
                break;
            }
        }
    }
}
