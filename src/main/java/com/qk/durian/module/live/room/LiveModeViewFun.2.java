package com.qk.durian.module.live.room;
import android.content.Intent;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.qk.durian.R;
import com.qk.durian.module.live.LiveEditRoomNoticeActivity;
import com.qk.durian.module.live.LiveKickRoomActivity;
import com.qk.durian.module.live.LiveRoomBagActivity;
import com.qk.durian.module.live.LiveRoomManageActivity;
import com.qk.durian.module.live.LiveTakeFansActivity;
import com.qk.durian.view.CircleProgressBar;
import com.qk.durian.view.LiveGiftHitView;
import com.qk.durian.view.LiveVolumView;
import com.scwang.wave.MultiWaveHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import unnamed.DensityUtil;
import unnamed.UserSession;
import unnamed.DelayClickListener;
import unnamed.BaseRecyclerAdapter;
import unnamed.LoadTask;
import unnamed.LiveRoomManager;
import unnamed.SeatUser;
import unnamed.GiftEffectController;
import unnamed.LiveAgoraEngine;
import unnamed.ToastUtil;
import unnamed.KeyboardUtils;
import unnamed.ImageLoader;
import unnamed.LabelItem;
import unnamed.AnimPlayAdapter;
import unnamed.DialogFactory;
import unnamed.CustomDialog;
import unnamed.ConfirmDialog;
import unnamed.InputDialog;
import unnamed.DownloadTask;
import unnamed.DownloadListener;
import unnamed.Downloader;

public class LiveModeViewFun extends LiveModeView {

    /**
     * Seat count used to size all per-seat view arrays. It is static and public, so changing it
     * affects every instance created afterwards.
     */
    public static int seatCount = 8;

    protected TextView enterNoticeText;
    // dialog
    private CustomDialog modeSwitchConfirmDialog;//模式切换确认弹窗
    private CustomDialog modeSwitchWarnDialog;//警告弹窗
    private CustomDialog modeListDialog;//模式列表弹窗
    private CustomDialog moreMenuDialog;//更多菜单
    // view
    public View leftPanel;//答题左侧面板
    public View quizRightPanel;//答题右侧面板
    public View switchVolumeView;
    public View giftAnimView;//礼物
    private View stateOverlay;
    private View modeSwitchPanel;
    private View modePanel;
    private View queueView;
    private SimpleDraweeView giftView;
    private View bannerNoticeView;
    private View musicXiaoView;
    private View settingView;
    private View countdownView, countdownView2;
    private View silentView;
    private View anchorBusy;
    private View balloonView;
    private ViewStub bearViewStub;
    private LiveGiftHitView giftHitProgress;
    private CircleProgressBar bearProgressBar;
    private MultiWaveHeader waveHeader;
    // image
    public ImageView micIcon, animBitImage;
    public ImageView cpOneImage, cpTwoImage;
    private ImageView shellImage, silentImage, bearImage, qiuMsgImage, balloonIcon;
    private ImageView anchorGame, anchorGame1, anchorGame2, anchorGame3;
    private ImageView[] diceImages, seatGameImages, rankKeyImages;
    private SimpleDraweeView giftImage, anchorHead, anchorInvite, bgTwo, bgThree, bgFour;
    private SimpleDraweeView[] bearSeats, seatInviteImages, rankAvatars;
    // text
    private TextView liveTimeText, anchorNameText;
    private TextView popularityText;
    private TextView countdownText, bearCountText, balloonCountText, balloonUnitText;
    private TextView[] seatPoints, maiNumbers, seatNameTexts;
    public TextView cpCenterText, cpLastText;
    // layout
    private View[] diceViews, seatViews, goldViews, seatBingViews, micStateViews;
    private LiveVolumView anchorVolume;
    private LiveVolumView[] micVolumViews;
    // anim
    private Animation balloonInAnim, balloonOutAnim;
    private Spring scaleSpring;
    // other
    private int currentMicIndex;
    /**
     * Countdown state: time used so far, time remaining, and total duration.
     */
    private int countdownElapsed, countdownRemaining, countdownStart;
    private int bearAngle;
    private boolean isNoticeOpened;
    private boolean isSilentOn;
    private boolean isMicRequested;
    private boolean answerModeLoaded;
    private boolean isBearWaiting;
    private String roleName = "管理员";
    private List<SeatUser> seatList;
    public Integer[] bingSteps;
    public int answerState;

    @Override
    protected void initViews() {
        super.initViews();
        // initViews resets shared static flags and per-room state, because the same view can be
        // initialised again for a new room.
        KeyboardUtils.roomState = 0;
        isSilentOn = false;
        isMicRequested = false;
        api.quizRunning = false;
        seatList = new ArrayList<>();
        giftQueue = new ArrayList<>();
        effectPlayer = new GiftEffectController(activity, this, handler);
        isNoticeOpened = false;
        // Any dialog left open from before is cancelled before the views are rebound.
        if (liveDialog != null) {
            liveDialog.cancel();
        }
        stateOverlay = findViewById(R.id.v_wheat_bit);

        bearViewStub = (ViewStub) findViewById(R.id.v_live_bear);
        enterNoticeText = (TextView) findViewById(R.id.tv_live_user_come);
        liveTimeText = (TextView) findViewById(R.id.tv_live_time);
        giftImage = (SimpleDraweeView) findViewById(R.id.iv_shell_gift);
        shellImage = (ImageView) findViewById(R.id.iv_shell);
        giftAnimView = findViewById(R.id.v_shell_gift);
        giftAnimView.setVisibility(View.GONE);
        anchorHead = (SimpleDraweeView) findViewById(R.id.iv_anchor_head);
        modeSwitchPanel = findViewById(R.id.v_pei_high);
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
        anchorGame1 = (ImageView) findViewById(R.id.iv_anchor_game_1);
        anchorGame2 = (ImageView) findViewById(R.id.iv_anchor_game_2);
        anchorGame3 = (ImageView) findViewById(R.id.iv_anchor_game_3);
        anchorInvite = (SimpleDraweeView) findViewById(R.id.iv_anchor_invite);

        countdownView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the room owner, whose uid equals roomId, starts the game from this view.
                // onFinish clears gameBusy whatever the result.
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
        bannerNoticeView.setOnClickListener(new DelayClickListener(100L) {
            @Override
            public void onDelayClick(View v) {
                // isNoticeOpened is reset in initViews, so the notice is built at most once per
                // initViews call.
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

        // The seat arrays are sized by seatCount. Only 4 or 8 seats are wired: the first four
        // always, the last four only when seatCount is 8.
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
        for (int i = 0; i < seatCount; i++) {
            final int seat = i;
            diceViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A seat's dice view starts the game only when it is the tapped user's own
                    // seat. Taps on other seats are ignored.
                    if (getMySeat() != null) {
                        if (getMySeat().seatIndex == seat) {//如果点击的座位和自己座位一致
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
        seatBingViews[4] = findViewById(R.id.iv_live_bing5);
        seatBingViews[5] = findViewById(R.id.iv_live_bing6);
        seatBingViews[6] = findViewById(R.id.iv_live_bing7);
        seatBingViews[7] = findViewById(R.id.iv_live_bing8);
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
        countdownView = findViewById(R.id.v_gift_hit_body);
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
        giftHitProgress.init(0xffffffff, 0xffffb3b3, DensityUtil.dp2px(80), DensityUtil.dp2px(1), DensityUtil.dp2px(6), 5, 360, 5 * 1000);

        countdownText = (TextView) findViewById(R.id.tv_gift_hit);
        for (int i = 0; i < 8; i++) {
            ImageLoader.reset(seatGameImages[i]);
        }
        silentImage = (ImageView) findViewById(R.id.iv_is_silent);
        silentImage.setImageResource(R.drawable.ic_silent_n);
        silentView = findViewById(R.id.v_is_silent);
        if (roomId == UserSession.getUid()) {
            silentView.setVisibility(View.GONE);
        } else {
            silentView.setVisibility(View.VISIBLE);
        }
        silentImage.setOnClickListener(new DelayClickListener() {
            @Override
            public void onDelayClick(View view) {
                // Muting only silences remote audio. When muting, the user's own open mic is also
                // closed, either the anchor mic in micOnlyMode or the seat mic otherwise. Unmuting
                // does not reopen either one.
                if (isSilentOn) {//禁音状态
                    LiveAgoraEngine.setRemoteAudioMuted(false, silentImage);//解除禁音状态
                    isSilentOn = false;//修改禁音状态
                } else {
                    LiveAgoraEngine.setRemoteAudioMuted(true, silentImage);
                    isSilentOn = true;
                    if (micOnlyMode) {
                        if (isMicOpened) {
                            setAnchorMic(false);
                        }
                    } else {
                        if (!ready || !isMicOpened) return;
                        // currentMicIndex is a 1-based seat number used as index - 1 into
                        // roomInfo.seats and micStateViews. The value -100 means the user holds no
                        // seat, so the method returns before indexing.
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
                setBearTopic(roomInfo.topicTitle, roomInfo.topicDesc, roomId);
            }
        });
        modePanel = findViewById(R.id.v_music_list);
        settingView = findViewById(R.id.v_setting);
        musicXiaoView = findViewById(R.id.v_music_xiao);
        musicXiaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFactory.createXiaoDialog(activity, new AnimPlayAdapter.OnItemPlayListener() {
                    @Override
                    public void onPlay(final String url, final int index) {
                        // Sound files are cached on external storage by list index alone, for
                        // example xiao/xiao3.mp3 for index 3. An existing file is played without
                        // checking the url. A failed download plays nothing.
                        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "xiao/xiao" + index + ".mp3";
                        File file = new File(path);
                        if (file.exists()) {
                            LiveAgoraEngine.playSoundEffect(index, path);
                        } else {
                            Downloader.getInstance()
                                    .create(url).setPath(path)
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
                                            // Playback starts only after the download completes,
                                            // using the path the task saved to.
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
                // The owner menu needs both conditions: the current user is this live room's uid,
                // and roomInfo.ownerState is 1.
                final boolean owner = api.liveUid == UserSession.getUid() && roomInfo.ownerState == 1;
                moreMenuDialog = DialogFactory.createSettingDialog(activity, isSilentOn, owner, roomInfo.extraMenu == 1, new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Object item, int position) {
                        // The case numbers are tied to the order of items in the settings dialog.
                        // Reordering that list changes which action each tap runs.
                        switch (position) {
                            case 0:
                                moreMenuDialog.cancel();
                                modeListDialog = DialogFactory.createModeDialog(activity, owner, new BaseRecyclerAdapter.OnItemClickListener<LabelItem>() {
                                    @Override
                                    public void onItemClick(View view, LabelItem item, final int position) {
                                        // Mode 0 and the other modes use different list mappings.
                                        // In mode 0 the tapped position is passed straight to
                                        // switchMode, and position 0 is the mode already active.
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
                                            // Outside mode 0, list position 0 stands for mode 2
                                            // and position 1 for mode 3. Tapping the entry for the
                                            // current mode only shows a toast.
                                            if (position == 0 && KeyboardUtils.liveMode == 2) {
                                                ToastUtil.show("当前正处于该模式");
                                                return;
                                            } else if (position == 1 && KeyboardUtils.liveMode == 3) {
                                                ToastUtil.show("当前正处于该模式");
                                                return;
                                            }

                                            // Leaving a non-zero mode takes users off the mic, so
                                            // this dialog carries a warning instead of the plain
                                            // confirmation. The position is mapped to mode 2 or 3
                                            // here again.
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
                                startIntentForResult(new Intent(activity, LiveEditRoomNoticeActivity.class).putExtra("content", roomInfo.notice)
                                        .putExtra("role", roomInfo.role + "")
                                        .putExtra("title", roomInfo.title), 1);
                                break;
                            // Unlike the speaker icon handler, this path always closes the anchor
                            // mic when muting, whatever micOnlyMode is.
                            case 3://禁音
                                if (isSilentOn) {
                                    LiveAgoraEngine.setRemoteAudioMuted(false, silentImage);
                                    isSilentOn = false;
                                } else {
                                    LiveAgoraEngine.setRemoteAudioMuted(true, silentImage);
                                    isSilentOn = true;
                                    if (isMicOpened) {
                                        setAnchorMic(false);
                                    }
                                }
                                moreMenuDialog.cancel();
                                break;
                            case 4://中奖消息显示
                                // The request sends the opposite of the current showBoxPrize flag:
                                // 0 when shown, 1 when hidden. The menu closes only on success.
                                ConfirmDialog confirmDialog = new ConfirmDialog(activity, true, "提示", KeyboardUtils.showBoxPrize ? "确认开启直播间内公屏区果盒中奖消息显示吗？" : "确认关闭直播间内公屏区果盒中奖消息显示吗？",
                                        "取消", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new LoadTask(activity) {
                                            @Override
                                            public Object doInBackground() {
                                                return api.setBoxPrizeShow(KeyboardUtils.showBoxPrize ? 0 : 1);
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
                            case 7:
                                // 房间加密
                                new InputDialog(activity, false, false, "锁房间", "密码", InputType.TYPE_CLASS_NUMBER, "确认", new InputDialog.OnConfirmListener() {
                                    @Override
                                    public void onConfirm(View view, final InputDialog dialog, EditText inputView) {
                                        final String input = inputView.getText().toString();
                                        new LoadTask(activity) {
                                            @Override
                                            public Object doInBackground() {
                                                return api.setPassword(input);
                                            }

                                            @Override
                                            public void onPostExecute(View view, Object result) {
                                                if ((boolean) result) {
                                                    dialog.cancel();
                                                    roomInfo.password = input;
                                                    ToastUtil.show("设置密码成功");
                                                }
                                            }
                                        };
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }, false, true, roomInfo.password).show();
                                break;
                            case 8:
                                // 我的背包
                                startIntent(new Intent(activity, LiveRoomBagActivity.class)
                                        .putExtra("liveUid", api.liveUid));
                                break;
                            case 9:
                                ConfirmDialog confirmDialog2 = new ConfirmDialog(activity, true, "爆气球", "听众在直播间内送礼物可以给气球增加热力值，热气球充满热力值时就会起飞，同时向当前在麦位上的主播派送随机小礼物，礼物将按每位主播的周梯度进行收益结算。当热力值在一定时间内未持续增加时，热力值降逐渐减少。", KeyboardUtils.balloonOpen ? "关闭气球" : "开启气球", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Turning the balloon off goes through a second
                                        // confirmation. Turning it on sends the request at once.
                                        // Either way the menu closes only on success.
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

        initViews2();
        switchVolumeView = findViewById(R.id.v_switch_volume);//点击麦克风开麦关麦
        micIcon = (ImageView) findViewById(R.id.iv_switch_volume);
        switchVolumeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values below 1 mean the user is not on a seat. They must be rejected before the
                // index - 1 lookup.
                if (!ready || currentMicIndex < 1) return;
                if (roomInfo.seats != null) {
                    toggleMic(roomInfo.seats[currentMicIndex - 1], micStateViews[currentMicIndex - 1], micIcon);
                }
            }
        });
        // The speaker switch is shown only to a non-owner who is ready; the owner never gets it
        // here.
        if (roomId != UserSession.getUid() && ready) {
            switchVolumeView.setVisibility(View.VISIBLE);
        } else {
            switchVolumeView.setVisibility(View.GONE);
        }
        popularityText = (TextView) findViewById(R.id.tv_live_user_point);
        // Popularity above 10000 is shown in units of 10000 with a "w" suffix. For example, 123456
        // gives "12.35w". Above 1000000 one decimal is used, so 1234567 gives "123.5w". Exactly
        // 10000 is still shown as a plain number.
        if (roomInfo.popularity > 10000) {
            popularityText.setText("人气值：" + String.format("%.2f", (double) roomInfo.popularity / 10000) + "w");
            if (roomInfo.popularity > 1000000) {
                popularityText.setText("人气值：" + String.format("%.1f", (double) roomInfo.popularity / 10000) + "w");
            }
        } else {
            popularityText.setText("人气值：" + roomInfo.popularity);
        }
        // Mode flags and the answer panels are reset before the mode branches, which switch them
        // back on only for their own mode.
        bearModeLoaded = false;
        bearHeadShown = false;
        leftPanel.setVisibility(View.GONE);//答题面板
        quizRightPanel.setVisibility(View.GONE);
        // The room mode is published to the shared KeyboardUtils.liveMode before the mode branches
        // run. The visibility check for non-owners further down reads this field, so it must be
        // set first.
        KeyboardUtils.liveMode = roomInfo.mode;
        // Mode 1 shows the mode switch panel and hides the exercise view. Every other mode does
        // the opposite and reports its mode to titleBackListener.
        if (roomInfo.mode != 1) {
            exerciseView.setVisibility(View.VISIBLE);
            modeSwitchPanel.setVisibility(View.GONE);
            playGame(roomInfo.mode);
            if (titleBackListener != null) {
                titleBackListener.onItemSelected(roomInfo.mode, 0);
            }
        } else {
            playGame(1);
            exerciseView.setVisibility(View.GONE);
            modeSwitchPanel.setVisibility(View.VISIBLE);
        }
        switch (roomInfo.mode) {
            case 0:
                stateOverlay.setVisibility(View.GONE);
                break;
            case 1:
                new LoadTask(activity, false) {
                    @Override
                    public Object doInBackground() {
                        return api.loadBearInfo();
                    }

                    @Override
                    public void onPostExecute(View hud, Object response) {
                        // The bear mode views are updated only when loading succeeds. On failure
                        // they keep their reset state.
                        if ((boolean) response) {
                            stateOverlay.setVisibility(View.VISIBLE);
                            stateOverlay.setVisibility(View.INVISIBLE);
                            if (titleBackListener != null) {
                                titleBackListener.onItemSelected(1, 0);
                            }
                            bearModeLoaded = true;
                            setBearTopic(roomInfo.bearTitle, roomInfo.bearDesc, roomInfo.bearId);
                            bearCountText.setText(roomInfo.bearCount + "");
                            bearImage.clearAnimation();
                            isBearWaiting = false;
                            bearImage.setImageResource(R.drawable.ic_ning1);
                            bearProgressBar.setProgress(0);
                            bearAngle = 180;
                            // Only bearType values 1 to 3 set a picture on the first seat and mark
                            // bearHeadShown. Any other value leaves bearHeadShown false, as reset
                            // above.
                            switch (roomInfo.bearType) {
                                case 1:
                                    ImageLoader.loadRes(bearSeats[0], R.drawable.ic_bear_boy);
                                    bearHeadShown = true;
                                    break;
                                case 2:
                                    bearHeadShown = true;
                                    ImageLoader.loadRes(bearSeats[0], R.drawable.ic_bear_girl);
                                    break;
                                case 3:
                                    bearHeadShown = true;
                                    ImageLoader.loadRes(bearSeats[0], R.drawable.ic_bear_friend);
                                    break;
                            }
                            // The countdown runs only when roomInfo.countdownOn is 1. Remaining
                            // time is total minus used, so a total of 300 with 120 used leaves
                            // 180. handler message 9 starts the ticking.
                            if (roomInfo.countdownOn == 1) {
                                countdownElapsed = 0;//用时
                                countdownRemaining = roomInfo.countdownTotal - roomInfo.countdownUsed;//剩余时间
                                countdownStart = roomInfo.countdownTotal;//总时长
                                handler.sendEmptyMessage(9);//发送倒计时
                                // waveProgress is a percentage scaled to 0..1, so 45 gives 0.45.
                                waveHeader.setProgress(roomInfo.waveProgress / 100f);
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
            case 4:
                stateOverlay.setVisibility(View.VISIBLE);
                seatLine2View.setVisibility(View.VISIBLE);
                leftPanel.setVisibility(View.VISIBLE);//答题左侧面板
                quizRightPanel.setVisibility(View.VISIBLE);
                new LoadTask(activity, false) {
                    @Override
                    public Object doInBackground() {
                        return api.loadAnswerInfo();
                    }

                    @Override
                    public void onPostExecute(View hud, Object response) {
                        if ((boolean) response) {
                            animBitImage.setVisibility(View.GONE);
                            roleName = "管理员";
                            answerModeLoaded = true;
                            // Each answer rule fills a prefix of bingSteps: rule 1 gives [1], rule
                            // 2 gives [1, 2], rule 3 gives [1, 2, 3]. bingSteps must already hold
                            // at least three slots before this runs.
                            switch (roomInfo.answerRule) {//判断开启答题的规则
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
                                    // questionIndex is zero-based, so an index of 2 displays as
                                    // question 3. An ended session overrides this text and sets
                                    // answerState to 2.
                                    cpLastText.setText("第" + (roomInfo.questionIndex + 1) + "题");
                                    if (roomInfo.answerEnded) {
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
        // The room owner always sees music, settings and sound effects. Other users see sound
        // effects only once ready, never see settings, and see the music entry only outside mode
        // 0.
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
                // Non-owners must be ready before opening background music. The owner can open it
                // at any time.
                if (!ready && roomId != UserSession.getUid()) {
                    ToastUtil.show("请先上麦再设置背景音乐");
                } else {
                    DialogFactory.createMusicDialog(activity).show();
                }
            }
        });
        for (int i = 0; i < 3; i++) {
            rankAvatars[i].setVisibility(View.GONE);
            rankKeyImages[i].setVisibility(View.GONE);
        }
        // Only lists of 1 to 3 heads are shown. Any other size leaves every rank view hidden by
        // the loop above. The key image shown depends on the count: one head uses key 3, two use
        // key 2, three use key 1.
        if (roomInfo.rankHeads != null && roomInfo.rankHeads.size() > 0) {
            switch (roomInfo.rankHeads.size()) {  //头像展示
                case 1:
                    rankKeyImages[2].setVisibility(View.VISIBLE);
                    rankAvatars[0].setVisibility(View.VISIBLE);
                    ImageLoader.loadHead(rankAvatars[0], roomInfo.rankHeads.get(0));
                    break;
                case 2:
                    rankAvatars[1].setVisibility(View.VISIBLE);
                    ImageLoader.loadHead(rankAvatars[1], roomInfo.rankHeads.get(1));
                    rankKeyImages[1].setVisibility(View.VISIBLE);
                    rankAvatars[0].setVisibility(View.VISIBLE);
                    ImageLoader.loadHead(rankAvatars[0], roomInfo.rankHeads.get(0));
                    break;
                case 3:
                    rankAvatars[1].setVisibility(View.VISIBLE);
                    ImageLoader.loadHead(rankAvatars[1], roomInfo.rankHeads.get(1));
                    rankAvatars[2].setVisibility(View.VISIBLE);
                    ImageLoader.loadHead(rankAvatars[2], roomInfo.rankHeads.get(2));
                    rankKeyImages[0].setVisibility(View.VISIBLE);
                    rankAvatars[0].setVisibility(View.VISIBLE);
                    ImageLoader.loadHead(rankAvatars[0], roomInfo.rankHeads.get(0));
                    break;
            }
        }
        // An empty theme name falls back to fixed default images for the share info and the three
        // backgrounds.
        if (TextUtils.isEmpty(roomInfo.themeName)) {
            titleBackListener.onShareInfo(0, roomInfo.themeName, "https://cdn.example/img/files1/2019/07/24/11/7962669150764281783.png", "https://cdn.example/img/files1/2019/07/22/19/8354504723610045918.png", "https://cdn.example/img/files1/2019/07/22/19/6549416499551390564.png");
            ImageLoader.loadUrl(bgTwo, "https://cdn.example/img/files1/2019/07/22/19/6036765635574801067.png");
            ImageLoader.loadUrl(bgFour, "https://cdn.example/img/files1/2019/07/22/19/6549416499551390564.png");
            ImageLoader.loadUrl(bgThree, "https://cdn.example/img/files1/2019/07/22/19/8354504723610045918.png");
        } else {
            // themeImages is a comma-separated list. With exactly four entries, entries 3, 2 and 1
            // go to bgTwo, bgThree and bgFour. Entry 0 is only passed on as share info. For
            // "a,b,c,d", bgTwo gets d, bgThree c, bgFour b, and the share call gets a, c, b.
            String al = roomInfo.themeImages;
            if (!TextUtils.isEmpty(al)) {
                String[] split = al.split(",");
                if (split.length == 4) {
                    ImageLoader.loadUrl(bgTwo, split[3]);
                    ImageLoader.loadUrl(bgThree, split[2]);
                    ImageLoader.loadUrl(bgFour, split[1]);
                }
                titleBackListener.onShareInfo(0, roomInfo.themeName, split[0], split[2], split[1]);
            }
        }

        // The static box prize flag is taken from the room each time initViews runs. Only a value
        // of 1 turns it on.
        if (roomInfo.boxPrizeFlag == 1) {
            KeyboardUtils.showBoxPrize = true;
        } else {
            KeyboardUtils.showBoxPrize = false;
        }
        balloonView = findViewById(R.id.v_live_qiu);
        balloonCountText = (TextView) findViewById(R.id.tv_ya);
        balloonUnitText = (TextView) findViewById(R.id.tv_ya1);
        qiuMsgImage = (ImageView) findViewById(R.id.iv_qiu_msg);
        balloonIcon = (ImageView) findViewById(R.id.iv_qiu);
        // The balloon animations are loaded and started only on the first initViews. Later calls
        // reuse them and do not restart the entrance animation.
        if (balloonInAnim == null) {
            balloonInAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_live_qiu_big);
            balloonOutAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_live_qiu_big2);
            balloonView.startAnimation(balloonInAnim);
        }
        // The balloon switch follows roomInfo.balloonFlag. Only 1 opens it, and the shared
        // KeyboardUtils.balloonOpen flag is kept in step for the settings menu.
        if (roomInfo.balloonFlag == 1) {//气球爆炸开关
            KeyboardUtils.balloonOpen = true;
            balloonView.setVisibility(View.VISIBLE);
            balloonCountText.setText(roomInfo.balloonHeat + "");
            setAnimFirst(balloonView);
            // Balloon size grows linearly with heat between fixed bounds. Height runs from 61 dp
            // when empty to 97 dp when full, and width from 50 dp to 95 dp. With heat 50 of 100,
            // height is 61 + 18 = 79 dp and width is 50 + 22.5 = 72.5, cut to 72 dp before dp2px.
            double last = 61d + roomInfo.balloonHeat / (double) roomInfo.balloonMaxHeat * 36d;
            double width = 50d + roomInfo.balloonHeat / (double) roomInfo.balloonMaxHeat * 45;
            balloonIcon.getLayoutParams().height = DensityUtil.dp2px((int) last);
            balloonIcon.getLayoutParams().width = DensityUtil.dp2px((int) width);
        } else {//气球爆炸开关
            KeyboardUtils.balloonOpen = false;
            balloonView.clearAnimation();
            balloonView.setVisibility(View.GONE);
        }
        balloonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The balloon is disabled while its message is shown, so repeated taps within the
                // 2000 ms delay do nothing. The runnable re-enables the balloon and hides the
                // message.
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
        // The spring and its listener are created only once because initViews can run again;
        // building a new one each time would stack more springs driving the same view. The scale
        // maps spring value 0 to 1.0 and value 1 to 0.5, so a value of 0.4 gives 0.8.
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
        // The refresh flag is cleared last, after all room state has been applied.
        KeyboardUtils.pendingRefresh = false;
    }
}
