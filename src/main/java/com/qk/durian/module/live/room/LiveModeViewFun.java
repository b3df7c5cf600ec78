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
import java.util.List;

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

/**
 * 趣玩模式
 */
public class LiveModeViewFun extends LiveModeView {

    public static int maxSeatCount = 8;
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
    public SimpleDraweeView answerAvatar1;
    public SimpleDraweeView answerAvatar2;
    public SimpleDraweeView answerAvatar3;
    public SimpleDraweeView answerAvatar4;
    public SimpleDraweeView[] seatInviteImages;
    public int queueSize;
    public int curIndex;
    private TextView contentText;
    private View anchorBusy;
    private SimpleDraweeView anchorHead;
    private SimpleDraweeView anchorInvite;
    private View silentView;
    protected TextView enterNoticeText;
    public View mySeatView;
    public ImageView micIcon;
    public ImageView micIcon2;
    public TextView roleName;
    private View[] seatViews;
    private ImageView[] seatGameImages;
    private View[] micStateViews;
    private SimpleDraweeView[] bearSeats;
    private ImageView[] diceImages;
    private boolean isMicRequested;
    private boolean gameStarted;
    private View giftView;
    private LiveGiftHitView giftHitView;
    private TextView balloonUnitText;
    private View bgTwo;
    private View bgThree;
    private View bgFour;
    private int countdownStart;
    private LiveVolumView anchorVolumeView;
    private TextView balloonCountText;
    private ImageView silentImage;
    private ImageView animBitImage;
    private View countdownView;
    private View stateOverlay;
    private ImageView anchorVolume;
    private ImageView twoClickView;
    private ImageView balloonIcon;
    private ImageView loveAnimView;
    private View settingView;
    private SimpleDraweeView giftImage;
    private TextView centerTab;
    private TextView beginView;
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
    private ImageView cpOneImage;
    private View kdjOpView;
    private View centerView;
    private View leftPanel;
    private CustomDialog moreMenuDialog;
    private CustomDialog modeSwitchConfirmDialog;
    private CustomDialog modeSwitchWarnDialog;
    private CustomDialog modeListDialog;
    private View extraView;
    private TextView cpCenterText;
    private TextView cpLastText;
    private ImageView cpTwoImage;
    private ImageView loveImage;
    private boolean isNoticeOpened;
    private Animation balloonInAnim;
    private Animation balloonOutAnim;
    private MultiWaveHeader waveHeader;
    private MultiWaveHeader smallLoveWave;
    private boolean isBearWaiting;
    private AnimationDrawable loveAnimDrawable;
    private ImageView bearIcon;
    private View bigSmallView;
    private TextView liveTimeText;
    private List<ChatMessage2> giftQueue2;
    private boolean queueBusy;
    private int selectedMode;
    private boolean isSilentOn;
    private List<SeatUser> seatUsers;
    private ImageView shellImage;
    private boolean keepGiftDialogOpen;
    private SimpleDraweeView beginImage;
    private SimpleDraweeView centerImage;
    private SimpleDraweeView lastImage;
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
    private List<MagicInfo.MagicClass> giftList = null;
    private List<MagicInfo.MagicClass> shellList = null;
    public Integer[] bingSteps = new Integer[3];
    private Spring scaleSpring = null;
    private View headFrameView = null;
    private String[] waveTexts = new String[]{"90,25,1.4,1.4,-26",//
            "100,5,1.4,1.2,15",//
            "110,0,1,1,-15"//
    };
    private String[] waveTextsSmall = new String[]{"10,10,1.4,1.4,-26"//
    };
    private GiftPanel2 giftDialog = null;
    public int answerState = 1;

    public LiveModeViewFun(Context context) {
        super(context);
    }

    public LiveModeViewFun(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public void bindActivity(MyActivity activity1){
        super.bindActivity(activity1);
        // Binds MicController right after the base binding, with this view and the current roomId.
        onRoomReady();
    }

    /**
     * Most cases post themselves again, which forms timer loops on one handler. Posting a loop's
     * message while that loop is already running starts a second, parallel loop.
     */
    @Override
    protected void handleMessage2(Message msg){
        switch(msg.what){
            case msgToggleMode:
                if(visible) {
                    effectPlayer.resume();
                } else {
                    effectPlayer.pause();
                }
                // Polls every 150 ms and never stops by itself, so the effect player follows
                // changes to visible within that interval.
                handler.sendEmptyMessageDelayed(msgToggleMode, 150);
                break;
            case msgTimeTick:
                // 每秒定时器
                if(roomInfo.startTime <= 0) {
                    // A missing start time ends the one-second loop, because the reschedule below
                    // is skipped.
                    break;
                }
                try{
                    // Elapsed whole seconds since the room start, e.g. 3725 s shows as "Live
                    // 01:02:05". Anything above 99 hours is shown as 99:59:59. Zero or negative
                    // elapsed time leaves the text as it was, but ticking goes on.
                    int seconds = (int) ((getSysTms() - roomInfo.startTime) / 1000);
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
                // Also reached after a formatting exception, so one bad tick does not stop the
                // clock.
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
                                // Runs on a pool thread. ready is checked again after this
                                // blocking call, so a poll that returns after the user has left
                                // ends the loop instead of correcting state.
                                StateInfo stateInfo = api.getMicState(speakerOn);
                                if(!ready) {
                                    Logger.log(tag, "我的连麦状态更新 : 停止");
                                    return;
                                }
                                if(stateInfo != null) {
                                    // The server level sets the next poll delay in milliseconds,
                                    // e.g. level 3 gives 3000 ms. A null result or an exception
                                    // keeps the previous lastStamp.
                                    lastStamp = stateInfo.level * 1000;
                                    // A count of zero means the server no longer has this user on
                                    // a mic, so the local seat is dropped on the UI thread.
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
                                        if(mySeat != null && mySeat.muted != stateInfo.flag) {
                                            // The flag is written here on the pool thread; only
                                            // the view refresh is posted to the UI thread.
                                            mySeat.muted = stateInfo.flag;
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
                            // Sent from the pool thread, so the next poll is scheduled only after
                            // this request has finished. The early return above skips this line
                            // and ends the loop.
                            handler.sendEmptyMessageDelayed(msgMicCheck, lastStamp);
                        }
                    });
                } else {
                    Logger.log(tag, "我的连麦状态更新 : 停止");
                }
                break;
            case msgHeaderRefresh:
                refreshBottomBar();
                // The tick callback is skipped while KeyboardUtils.mode is 1. The bottom bar
                // itself is refreshed every 500 ms regardless.
                if (titleBackListener != null && KeyboardUtils.mode != 1) {
                    titleBackListener.onTick();
                }
                handler.sendEmptyMessageDelayed(msgHeaderRefresh, 500);
                break;
            case msgSeatRefresh:
                // One-shot: nothing here posts this message again.
                updateCountdown(-1);
                break;
            case msgEnterNotice:
                // Shows one entry notice every 3 s, taken from the head of chatMessages.
                // isMicRequested stays true while this chain runs and becomes false once the list
                // drains and the banner hides.
                if (!chatMessages.isEmpty()) {
                    isMicRequested = true;
                    ChatMessage2 msg2 = chatMessages.remove(0);
                    enterNoticeText.setText(msg2.bubbleUrl + "进入了直播间");
                    enterNoticeText.setVisibility(View.VISIBLE);
                    // Only a non-empty list reschedules, so the chain ends on empty and must be
                    // posted again to restart.
                    handler.sendEmptyMessageDelayed(msgEnterNotice, 3000);
                } else {
                    enterNoticeText.setVisibility(View.GONE);
                    isMicRequested = false;
                }
                break;
            case msgQueuePlay:
                // Entries are taken from the head, so gifts play in arrival order, at most one per
                // 2600 ms cycle.
                if (!giftQueue.isEmpty()) {
                    ChatMessage2 msg2 = giftQueue.remove(0);
                    addMessage(msg2);
                    giftAnimView.setVisibility(View.VISIBLE);
                    // The fly-in starts 1200 ms after the gift is added when roomLevel is above 3,
                    // otherwise after 1500 ms.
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

                    // Only senderLevel 1 to 3 change the shell; any other value leaves the
                    // previous shell image. The second shell frame follows 300 ms later when
                    // roomLevel is above 3, otherwise 900 ms later.
                    switch (msg2.senderLevel) {
                        case 1:
                            shellImage.setImageResource(R.drawable.ic_shell_white1);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The gift picture appears only for senderLevel 1 with
                                    // sortOrder 0. It is hidden again when the fly-in ends.
                                    if (msg2.sortOrder == 0) {
                                        giftImage2.setVisibility(View.VISIBLE);
                                        ImageLoader.load(giftImage2, msg2.reasonCode);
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
                // Rescheduled even when the queue is empty, so this loop polls every 2600 ms and
                // never stops by itself.
                handler.sendEmptyMessageDelayed(msgQueuePlay, 2600);

                break;
            case msgStepQueue:
                // 逐条把待显示消息加入列表
                if (curIndex <= queueSize - 1) {
                    // curIndex is both the pendingList index and the adapter insert position.
                    // These match only while messageList held exactly curIndex items before this
                    // add. queueSize must not exceed the size of pendingList.
                    messageList.add(pendingList.get(curIndex));
                    chatAdapter.insert(curIndex);
                    // Auto-scroll starts from the fifth item.
                    if (curIndex >= 4) {
                        chatLayoutManager.scrollTo(messageList.size() - 1, 0);
                    }
                    curIndex++;
                    // One item every 500 ms; the loop stops once curIndex reaches queueSize and
                    // must be posted again to resume.
                    handler.sendEmptyMessageDelayed(msgStepQueue, 500);
                }
                break;
            case msgCountdown:
                        // Decremented before use, so from 180 the first tick shows 179 and zero is
                        // reached on the 180th tick. The image changes every 36 ticks, at 144,
                        // 108, 72 and 36. This handler never resets bearAngle, so a restart must
                        // set it back to 180.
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
                            // Progress is ticks elapsed out of 180, e.g. bearAngle 90 passes 90 of
                            // 180.
                            bearProgressBar.setProgress(VoiceState.toPercent(180 - bearAngle, 180.0));
                            handler.sendEmptyMessageDelayed(msgCountdown, 1000);
                        }else{
                            // No further tick is posted after this; isBearWaiting marks the
                            // finished countdown.
                            bearImage.startAnimation(shakeAnimation);
                            isBearWaiting = true;
                        }

                break;
                case msgBearCountdown:
                    // countdownRemaining is shown before it is decremented, so a start of 60
                    // displays 60 down to 0 over 61 ticks.
                    if(countdownRemaining >= 0) {
                        countdownText2.setText(TimeUtils.formatSeconds(countdownRemaining));
                        // Progress is (start - remaining) / start, e.g. 15 left of 60 gives 0.75.
                        // A countdownStart of zero makes this a float 0/0, which gives NaN rather
                        // than an exception.
                        smallLoveWave.setProgress(((float) countdownStart - countdownRemaining) / countdownStart);
                        // Still rescheduled at zero. The following tick sees -1, skips this block
                        // and decrements without rescheduling, which ends the loop.
                        handler.sendEmptyMessageDelayed(msgBearCountdown, 1000);
                        if(countdownRemaining == 0) {
                            // The panel is shown only when isSelf matches the current user or
                            // ready is set.
                            if(isSelf(UserSession.getUid()) || ready) {
                                bigSmallView.setVisibility(View.VISIBLE);
                            }
                            countdownText2.setText("");
                        }
                    }
                    countdownRemaining--;
                    break;
        }
    }


    @Override
    protected void onRoomReady() {
        MicController.bind(activity, this, roomId);
    }
}
