package com.qk.durian.module.live.room;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.rebound.Spring;
import com.qk.durian.R;
import com.qk.durian.module.live.LiveEndActivity;
import com.qk.durian.view.CircleProgressBar;
import com.scwang.wave.MultiWaveHeader;
import java.util.List;
import unnamed.AnswerDialog;
import unnamed.OrderResult;
import unnamed.BooleanCallback;
import unnamed.ChatUtils;
import unnamed.ConfirmDialog;
import unnamed.DialogFactory;
import unnamed.ImageLoader;
import unnamed.ChatMessage2;
import unnamed.MicController;
import unnamed.SeatUser;
import unnamed.DensityUtil;
import unnamed.ToastUtil;
import unnamed.UserSession;

/**
 * Room view for the multi-seat play modes. Guest seats are mirrored in roomInfo.seats, which is
 * 0-based, and in seatList, whose index 0 holds the host entry.
 */
public class LiveModeViewFun extends LiveModeView {

    /**
     * 1007 accepts seat indices 0 to seatCount - 1. The field is static, so every instance shares
     * it.
     */
    public static int seatCount = 8;
    public TextView cpCenterText;
    public TextView cpLastText;
    public ImageView cpTwoImage;
    public ImageView cpOneImage;
    public ImageView animBitImage;
    public View leftPanel;
    public View quizRightPanel;
    public View beginView;
    public View extraView;
    public SimpleDraweeView answerAvatar1;
    public SimpleDraweeView answerAvatar2;
    public SimpleDraweeView answerAvatar3;
    public SimpleDraweeView answerAvatar4;
    public SimpleDraweeView[] answerOptionViews;
    private TextView popularityText;
    private View stateOverlay;
    private SimpleDraweeView anchorHead;
    private SimpleDraweeView anchorInvite;
    private View anchorBusy;
    protected TextView enterNoticeText;
    public ImageView micIcon;
    private ImageView[] diceImages;
    private SimpleDraweeView[] rankAvatars;
    private ImageView[] rankKeyImages;
    /**
     * While true, type-5 chat messages are queued without sending what 10 to the handler.
     */
    private boolean isMicRequested;
    private View modePanel;
    private int countdownStart;
    private TextView anchorNameText;
    private View anchorDicePanel;
    private ImageView anchorGame1;
    private ImageView anchorGame2;
    private ImageView anchorGame3;
    private SimpleDraweeView[] bearSeats;
    private View[] diceViews;
    private ImageView loveAnimView;
    private View modeSwitchPanel;
    private View balloonView;
    private TextView balloonCountText;
    private TextView balloonUnitText;
    private ImageView balloonIcon;
    private Animation balloonInAnim;
    private Animation balloonOutAnim;
    private MultiWaveHeader waveHeader;
    private MultiWaveHeader smallLoveWave;
    private boolean isBearWaiting;
    private AnimationDrawable loveAnimDrawable;
    private View bigSmallView;
    /**
     * Index 0 is the host entry; seat n sits at n + 1.
     */
    private List<SeatUser> seatList;
    private boolean gameStarted;
    private CircleProgressBar bearProgressBar;
    private TextView bearCountText;
    private TextView countdownText2;
    private ImageView bearImage;
    private SimpleDraweeView bgTwo;
    private SimpleDraweeView bgThree;
    private SimpleDraweeView bgFour;
    /**
     * -2 while the countdown is stopped and 0 when one starts. countdownRemaining below is -1 when
     * stopped and is reduced by 1014.
     */
    private int countdownElapsed;
    private int countdownRemaining;
    private int bearAngle;
    /**
     * Stage sequence slots: [0] becomes 1 on a mode switch, [1] becomes 2 at stage 2, and [2]
     * becomes 3 at stage 3. Needs at least three non-null entries, since they are unboxed in
     * comparisons.
     */
    public Integer[] bingSteps;
    private Spring scaleSpring;
    private View livePanel;
    /**
     * Set to 2 when the quiz reports it is finished.
     */
    public int answerState;

    /**
     * Dispatches an incoming room message to the matching UI update by its type.
     */
    @Override
    public void handleRoomMessage(final ChatMessage2 message) {
        // This try covers only the code that runs on the calling thread. Runnables handed to
        // runOnUi or to a Handler run later, outside it. An exception in one of them is caught
        // only where that runnable has its own try, as several below do.
        try {
            if (message.messageType >= 1 && message.messageType <= 8) {
                runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        // A sortIndex of 1 only adds the message to the list after 1500 ms. None
                        // of the handling below runs for it: chat queue, record flag, level and
                        // dice.
                        if (message.sortIndex == 1) {
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    addMessage(message);
                                }
                            }, 1500);
                        } else {
                            try {
                                if (message.messageType == 5) {
                                    chatMessages.add(message);
                                    if (!isMicRequested) {
                                        // Type-5 messages are always queued. The handler gets what
                                        // 10 only while isMicRequested is false.
                                        handler.sendEmptyMessage(10);
                                    }
                                }
                                if (message.messageType == 4 && message.readTime == UserSession.getId()) {
                                    // Applies only when readTime equals the current user id. A
                                    // displayFlag of 1 sets isRecorded and any other value clears
                                    // it.
                                    if (message.displayFlag == 1) {
                                        isRecorded = true;
                                    } else {
                                        isRecorded = false;
                                    }
                                }
                                if (message.serverTime == UserSession.getId() && message.messageType <= 3) {
                                    if (!isCreator) {
                                        // The level is copied only when the current user is not
                                        // the creator.
                                        roomInfo.itemLevel = message.itemLevel;
                                        api.itemLevel = message.itemLevel;
                                        refreshLevel();
                                    }
                                    // itemIndex only moves forward; an equal or lower value from
                                    // the message leaves it unchanged.
                                    if (message.itemIndex > roomInfo.itemIndex) {
                                        roomInfo.itemIndex = message.itemIndex;
                                    }
                                }
                                if (!message.isAnonymous) {
                                    if (message.messageType == 6) {
                                        if (message.seatUser.state == 6) {
                                            // A createTime of 0 reveals the roll: the real digits
                                            // are shown at once and the dice are hidden 3000 ms
                                            // later. Any other createTime starts a roll: the dice
                                            // appear after 3200 ms, with real digits only when
                                            // serverTime equals the current user id and zeros
                                            // otherwise.
                                            if (message.createTime == 0L) {
                                                if (message.serverTime == UserSession.getId()) {
                                                    LiveModeView.lastSeatIndex = 2;
                                                }
                                                // serverTime equal to roomId selects the anchor's
                                                // dice panel; any other value uses that seat's own
                                                // row of three dice.
                                                if (message.serverTime == roomId) {
                                                    // gold2 packs three dice as decimal digits:
                                                    // hundreds, tens and units. For 352 the dice show 3,
                                                    // 5 and 2. A value of 1000 or more puts a number
                                                    // above 9 on the first die.
                                                    api.showDice(message.seatUser.gold2 / 100, anchorGame1);
                                                    api.showDice((message.seatUser.gold2 % 100) / 10, anchorGame2);
                                                    api.showDice(message.seatUser.gold2 % 10, anchorGame3);
                                                } else {
                                                    // Each seat owns three consecutive diceImages slots
                                                    // starting at (seat - 1) * 3. Seat 1 uses 0 to 2 and
                                                    // seat 3 uses 6 to 8, so seat must be at least 1
                                                    // here.
                                                    api.showDice(message.seatUser.gold2 / 100, diceImages[(message.seatUser.seat - 1) * 3]);
                                                    api.showDice((message.seatUser.gold2 % 100) / 10, diceImages[(message.seatUser.seat - 1) * 3 + 1]);
                                                    api.showDice(message.seatUser.gold2 % 10, diceImages[(message.seatUser.seat - 1) * 3 + 2]);
                                                }
                                                // This Handler is created on the UI thread, so it
                                                // binds to the main Looper. Its callbacks are not
                                                // posted on the handler field.
                                                new Handler().postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        if (message.serverTime == roomId) {
                                                            anchorDicePanel.setVisibility(View.GONE);
                                                        } else {
                                                            diceViews[message.seatUser.seat - 1].setVisibility(View.GONE);
                                                        }
                                                    }
                                                }, 3000);
                                            } else {
                                                handleSeatState(message.seatUser);
                                                if (message.serverTime == UserSession.getId()) {
                                                    LiveModeView.lastSeatIndex = 1;
                                                }
                                                new Handler().postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        if (message.serverTime == roomId) {
                                                            anchorDicePanel.setVisibility(View.VISIBLE);
                                                            if (message.serverTime == UserSession.getId()) {
                                                                api.showDice(message.seatUser.gold2 / 100, anchorGame1);
                                                                api.showDice((message.seatUser.gold2 % 100) / 10, anchorGame2);
                                                                api.showDice(message.seatUser.gold2 % 10, anchorGame3);
                                                            } else {
                                                                api.showDice(0, anchorGame1);
                                                                api.showDice(0, anchorGame2);
                                                                api.showDice(0, anchorGame3);
                                                            }
                                                        } else {
                                                            diceViews[message.seatUser.seat - 1].setVisibility(View.VISIBLE);
                                                            if (message.serverTime == UserSession.getId()) {
                                                                api.showDice(message.seatUser.gold2 / 100, diceImages[(message.seatUser.seat - 1) * 3]);
                                                                api.showDice((message.seatUser.gold2 % 100) / 10, diceImages[(message.seatUser.seat - 1) * 3 + 1]);
                                                                api.showDice(message.seatUser.gold2 % 10, diceImages[(message.seatUser.seat - 1) * 3 + 2]);
                                                            } else {
                                                                api.showDice(0, diceImages[(message.seatUser.seat - 1) * 3]);
                                                                api.showDice(0, diceImages[(message.seatUser.seat - 1) * 3 + 1]);
                                                                api.showDice(0, diceImages[(message.seatUser.seat - 1) * 3 + 2]);
                                                            }
                                                        }
                                                    }
                                                }, 3200);
                                            }
                                        } else {
                                            handleSeatState(message.seatUser);
                                        }
                                    }
                                    // Dice messages (type 6 with seat state 6) never add a chat
                                    // line. Every other non-anonymous message in this range does.
                                    if (message.seatUser == null || message.messageType != 6 || message.seatUser.state != 6) {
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
                runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        // Gift effects play only for a positive giftTotal and only while
                        // titleBackListener is set.
                        if (message.giftTotal > 0 && titleBackListener != null) {
                            titleBackListener.onGiftEffect(message, 1);
                        }
                    }
                });
            } else if (message.messageType == 10) {
                runOnUi(new Runnable() {

                    @Override
                    public void run() {

                        // isPinned is stored before the room closes, and any open liveDialog is
                        // cancelled first.
                        recoverEnabled = message.isPinned;
                        if (liveDialog != null && liveDialog.isShowing()) {
                            liveDialog.cancel();
                        }
                        closeRoom(new BooleanCallback() {

                            @Override
                            public void onResult(boolean b) {
                                // Both outcomes open the end screen once closeRoom reports back;
                                // the boolean result is not consulted. Only the self case keeps
                                // the message in ChatUtils.lastMessage and passes type 1; everyone
                                // else gets type 2.
                                if (isSelf(UserSession.getId())) {
                                    ChatUtils.lastMessage = message;
                                    startIntent(new Intent(activity, LiveEndActivity.class).putExtra("type", 1).putExtra("roomId", roomId));
                                } else {
                                    startIntent(new Intent(activity, LiveEndActivity.class).putExtra("type", 2).putExtra("roomId", roomId));
                                }
                            }
                        }, isSelf(UserSession.getId()));
                    }
                });
            } else if (message.messageType == 11) {

                runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        // All three slots are hidden first, so a shorter list than last time
                        // leaves no stale avatar.
                        for (int i = 0; i < 3; i++) {
                            rankAvatars[i].setVisibility(View.GONE);
                            rankKeyImages[i].setVisibility(View.GONE);
                        }

                        // Only one key image is shown, picked by count: one name shows key 2, two
                        // show key 1, three show key 0. More than three names leaves everything
                        // hidden.
                        if (message.mentionNames != null && message.mentionNames.size() > 0) {
                            switch (message.mentionNames.size()) {
                                case 1:
                                    rankKeyImages[2].setVisibility(View.VISIBLE);
                                    rankAvatars[0].setVisibility(View.VISIBLE);
                                    ImageLoader.loadCircleImage(rankAvatars[0], message.mentionNames.get(0));
                                    break;
                                case 2:
                                    rankAvatars[1].setVisibility(View.VISIBLE);
                                    ImageLoader.loadCircleImage(rankAvatars[1], message.mentionNames.get(1));
                                    rankKeyImages[1].setVisibility(View.VISIBLE);
                                    rankAvatars[0].setVisibility(View.VISIBLE);
                                    ImageLoader.loadCircleImage(rankAvatars[0], message.mentionNames.get(0));
                                    break;
                                case 3:
                                    rankAvatars[1].setVisibility(View.VISIBLE);
                                    ImageLoader.loadCircleImage(rankAvatars[1], message.mentionNames.get(1));
                                    rankAvatars[2].setVisibility(View.VISIBLE);
                                    ImageLoader.loadCircleImage(rankAvatars[2], message.mentionNames.get(2));
                                    rankKeyImages[0].setVisibility(View.VISIBLE);
                                    rankAvatars[0].setVisibility(View.VISIBLE);
                                    ImageLoader.loadCircleImage(rankAvatars[0], message.mentionNames.get(0));
                                    break;
                                default:
                                    break;
                            }
                        }

                    }
                });

            } else if (message.messageType == 12) {

                runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        UserSession.getSession().userId = message.userId;
                        if (titleBackListener != null) {
                            titleBackListener.onSeatChanged(true, message.userId);
                        }
                    }
                });

            } else if (message.messageType == 13) {

                runOnUi(new Runnable() {

                    @Override
                    public void run() {

                        // The thresholds are strict, so 10000 itself prints as a plain number.
                        // Above it the value is shown in units of ten thousand with a w suffix:
                        // 123456 becomes 12.35w. Above 1000000 one decimal is used, so 2500000
                        // becomes 250.0w. String.format uses the default locale, so the decimal
                        // separator follows the device.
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
                runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        // With no senderName, a fixed image set is used both for the listener and
                        // for the backgrounds.
                        if (TextUtils.isEmpty(message.senderName)) {
                            String answerBody1 = "https://cdn.sample.example/img/files1/2019/07/24/11/7962669150764281783.png";
                            String answerBody2 = "https://cdn.sample.example/img/files1/2019/07/22/19/8354504723610045918.png";
                            String answerBody3 = "https://cdn.sample.example/img/files1/2019/07/22/19/6549416499551390564.png";
                            titleBackListener.onAnswerOptions(0, message.senderName, answerBody1, answerBody2, answerBody3);
                            ImageLoader.loadImage(bgThree, "https://cdn.sample.example/img/files1/2019/07/22/19/6036765635574801067.png");
                            ImageLoader.loadImage(bgFour, "https://cdn.sample.example/img/files1/2019/07/22/19/6549416499551390564.png");
                            ImageLoader.loadImage(bgTwo, "https://cdn.sample.example/img/files1/2019/07/22/19/8354504723610045918.png");

                        } else {
                            String options = message.extraSubtitle;

                            // An empty options string returns before the listener is told
                            // anything.
                            if (TextUtils.isEmpty(options)) {
                                return;
                            }
                            // extraSubtitle must split into exactly four parts. Part 0 is not
                            // used; parts 1, 2 and 3 go to bgFour, bgTwo and bgThree. Any other
                            // count skips the images but still notifies the listener.
                            String[] temp = options.split(",");
                            if (temp.length == 4) {
                                ImageLoader.loadImage(bgThree, temp[3]);
                                ImageLoader.loadImage(bgTwo, temp[2]);
                                ImageLoader.loadImage(bgFour, temp[1]);
                            }

                            titleBackListener.onAnswerOptions(0, message.senderName, "", "", "");

                        }
                    }
                });

            } else if (message.messageType == 15) {

                runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        addMessage(message);
                        OrderResult userInfo = new OrderResult();
                        // pinRank 1 and 2 map to ids 10000 and 10001. Any other rank leaves the id
                        // at the BanInfo default.
                        if (message.pinRank == 1) {
                            userInfo.id = 10000;
                        } else if (message.pinRank == 2) {
                            userInfo.id = 10001;
                        }
                        userInfo.order = message.weekCount;
                        showEntry(userInfo);
                    }
                });

            } else if (message.messageType == 16) {
                // Queued directly from the calling thread, not through runOnUi.
                giftQueue.add(message);
            } else if (message.messageType >= 1001 && message.messageType <= 2000) {
                switch (message.messageType) {
                    case 1001:
                        roomInfo.isRead = message.isRead;
                        postEmptyTask();
                        break;
                    case 1002:
                        // The runnable reads roomInfo.title when it runs, not the value from this
                        // message.
                        roomInfo.title = message.messageText;
                        onResumeHook();
                        runOnUi(new Runnable() {

                            @Override
                            public void run() {

                                if (titleBackListener != null) {
                                    titleBackListener.onTopicChanged(roomInfo.title);
                                }
                            }
                        });
                        break;
                    case 1003:
                        // onlineCount is stored on the calling thread. The listeners read
                        // roomInfo.onlineCount when the runnable runs, so they can see a newer
                        // value than this message carried.
                        roomInfo.onlineCount = message.comboIndex;
                        postEmpty();
                        runOnUi(new Runnable() {

                            @Override
                            public void run() {

                                if (api.roomListener != null) {
                                    api.roomListener.onOnlineChanged(roomInfo.onlineCount);
                                }
                                if (titleBackListener != null) {
                                    titleBackListener.onOnlineChanged(roomInfo.onlineCount);
                                }
                            }
                        });
                        break;
                    case 1004:
                        roomInfo.notice = message.messageText;
                        // Called on the calling thread, not through runOnUi.
                        refreshNotice();
                        break;
                    case 1005:
                        roomInfo.bubbleUrl = message.giftName;
                        onResumeHook();
                        if (!TextUtils.isEmpty(message.giftName)) {
                            // Inserted at the head, so this bubble message is ahead of anything
                            // already pending.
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
                        // Only seat indices 0 to seatCount - 1 get through; they index
                        // roomInfo.seats directly and, plus one, seatList. A null seat or an index
                        // outside that range drops the update with no message.
                        if (message.seat != null && message.seat.seat >= 0 && message.seat.seat < seatCount) {
                            runOnUi(new Runnable() {

                                @Override
                                public void run() {

                                    try {
                                        // In mode 4 an update for mic position 8 is dropped while
                                        // the stage sequence is between stages. That is after 2008
                                        // has written bingSteps[1] and before it writes
                                        // bingSteps[2]. The entries are Integer and are unboxed
                                        // here, so none may be null.
                                        if (ChatUtils.modeType == 4 && message.micPosition == 8 && bingSteps[1] != 0 && bingSteps[2] == 0) {
                                            return;
                                        }
                                        if (message.seat.vague) {
                                            // Vague seats are applied after 2000 ms. The delayed
                                            // code reads roomInfo.seats when it runs, not when the
                                            // message came in, so it overwrites any update for the
                                            // same seat that arrived in between.
                                            handler.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // If the seat now held is marked self, its uid is
                                                    // copied into the incoming seat, so the self seat
                                                    // keeps the locally known uid whatever the message
                                                    // carries.
                                                    if (roomInfo.seats[message.seat.seat].isSelf()) {
                                                        message.seat.uid = roomInfo.seats[message.seat.seat].uid;
                                                    }
                                                    roomInfo.seats[message.seat.seat] = message.seat;
                                                    // seatList is one ahead of roomInfo.seats because
                                                    // index 0 holds the host entry (see the 2009
                                                    // branch). Seat 0 goes to seatList[1] and seat 7 to
                                                    // seatList[8], so seatList needs at least seatCount
                                                    // + 1 entries.
                                                    seatList.set(message.seat.seat + 1, message.seat);
                                                    handleSeatState(message.seat);
                                                    updateSeatView(message.seat);
                                                    refreshSeatStatus();
                                                    if (isBearMode) {
                                                        hasBearTag = false;
                                                    }
                                                    // Only the user who was placed on the seat passively
                                                    // sees this. The seat view is refreshed again 1500
                                                    // ms later, after the dialog is up.
                                                    if (message.seat.passive == 1 && message.seat.uid == UserSession.getId()) {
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
                                            // Same one-step offset into seatList as in the delayed
                                            // path above.
                                            seatList.set(message.seat.seat + 1, message.seat);
                                            handleSeatState(message.seat);
                                            updateSeatView(message.seat);
                                            refreshSeatStatus();
                                            if (isBearMode) {
                                                hasBearTag = false;
                                            }
                                            if (message.seat.passive == 1 && message.seat.uid == UserSession.getId()) {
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
                                    // The matching user gets the mic enabled after 2000 ms; every
                                    // other client has it disabled at once. A later 1010 does not
                                    // cancel a pending enable, since that was posted on a fresh
                                    // Handler.
                                    if (message.serverTime == UserSession.getId()) {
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
                                // Only non-self users are told to retake a seat, and only when the
                                // new mode is nonzero. The dialog appears before any state below
                                // changes.
                                if (!isSelf(UserSession.getId()) && message.replyId != 0) {
                                    new ConfirmDialog(activity, true, "提示", "房间已切换房间模式，请重新上麦", "我知道了").show();
                                }
                                seatLineView.setVisibility(View.VISIBLE);
                                roomInfo.modeType = message.replyId;
                                ChatUtils.modeType = message.replyId;
                                leftPanel.setVisibility(View.GONE);
                                quizRightPanel.setVisibility(View.GONE);
                                // Each mode switch first returns to a common baseline: panels
                                // hidden, speed limit 0, stage sequence [1, 0, 0], countdown
                                // stopped. The switch below then turns on only what the new mode
                                // needs.
                                ChatUtils.speedLimit = 0;
                                gameStarted = false;
                                bingSteps[0] = 1;
                                bingSteps[1] = 0;
                                bingSteps[2] = 0;
                                stateOverlay.setVisibility(View.GONE);

                                playGame(message.replyId);
                                if (titleBackListener != null) {
                                    titleBackListener.onModeChanged(0, 0);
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
                                // The love and bear views exist only when livePanel is set, so
                                // bearProgressBar is reset again inside for that case.
                                if (livePanel != null) {
                                    if (loveAnimDrawable != null) {
                                        loveAnimDrawable.stop();
                                        loveAnimView.setVisibility(View.GONE);
                                    }
                                    // -2 and -1 are the stopped values that 1019 also writes. A
                                    // new countdown always restarts with nothing elapsed.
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
                                        // In mode 1 only the room owner keeps the mode panel. The
                                        // countdown starts at 180 with nothing elapsed.
                                        if (api.ownerId != UserSession.getId()) {
                                            modePanel.setVisibility(View.GONE);
                                        }
                                        seatLineView.setVisibility(View.GONE);
                                        modeSwitchPanel.setVisibility(View.VISIBLE);
                                        if (titleBackListener != null) {
                                            titleBackListener.onModeChanged(1, 0);
                                        }
                                        // The overlay is set visible and then invisible, so its
                                        // net state in mode 1 is INVISIBLE.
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
                                        // Mode 4 raises ChatUtils.speedLimit to 40 and makes
                                        // roomId the host uid, with the owner's avatar.
                                        // bingSteps[0] stays 1 and stage 1 is shown.
                                        ChatUtils.speedLimit = 40;
                                        waiPlatoonView.setVisibility(View.VISIBLE);
                                        cpView.setVisibility(View.VISIBLE);

                                        gameStarted = true;
                                        roomInfo.hostUid = roomId;
                                        roomInfo.hostAvatar = roomInfo.ownerAvatar;
                                        bingSteps[0] = 1;
                                        showStage(1);
                                        effectPlayer.start();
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
                                // Reduces the remaining count by pinnedFlag. Nothing here stops it
                                // from going below zero.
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
                                // pinnedFlag is a percentage, so 45 fills the wave to 0.45.
                                // Exactly 100 marks the room full and empties the countdown text.
                                // Any other value restarts the countdown from durationMs and sends
                                // what 9 to the handler.
                                waveHeader.setProgress(message.pinnedFlag / 100.0F);
                                bigSmallView.setVisibility(View.GONE);
                                if (message.pinnedFlag == 100) {
                                    if (loveAnimDrawable != null) {
                                        loveAnimDrawable.start();
                                        loveAnimView.setVisibility(View.VISIBLE);
                                    }
                                    titleBackListener.onRoomFull();
                                    smallLoveWave.setProgress(1.0F);
                                    countdownText2.setText("");
                                } else {
                                    countdownStart = message.durationMs;
                                    countdownRemaining = message.durationMs;

                                    handler.sendEmptyMessage(9);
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
                                // Tags 1 to 3 set hasBearTag and show the matching bear picture.
                                // Tag 4 clears the tag and restores the plain seat picture. Any
                                // other value only clears the flag and leaves the picture as it
                                // was.
                                switch (message.tagType) {
                                    case 1:
                                        hasBearTag = true;
                                        ImageLoader.loadImageRes(bearSeats[0], R.drawable.ic_bear_boy);
                                        break;
                                    case 2:
                                        hasBearTag = true;
                                        ImageLoader.loadImageRes(bearSeats[0], R.drawable.ic_bear_girl);
                                        break;
                                    case 3:
                                        hasBearTag = true;
                                        ImageLoader.loadImageRes(bearSeats[0], R.drawable.ic_bear_friend);
                                        break;
                                    case 4:
                                        hasBearTag = false;
                                        ImageLoader.loadImageRes(bearSeats[0], R.drawable.ic_live_fun_seat);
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
                                setBearTopic(message.topicId, message.topicTitle, message.participantCount);
                            }
                        });
                    }
                    break;
                    case 1019: {

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                // A priority of 1 restarts the 180 countdown. Any other value
                                // stops it and empties both waves.
                                if (message.priority == 1) {
                                    countdownElapsed = 0;
                                    countdownRemaining = 180;
                                    countdownStart = 180;
                                    handler.sendEmptyMessage(9);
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
                                if (message.repeatCount == 1) {
                                    ChatUtils.prizeNoticeOn = true;
                                    // ChatUtils.prizeNoticeOn is set on every client; only the
                                    // room owner sees the toast.
                                    if (api.ownerId == UserSession.getId()) {
                                        ToastUtil.show("中奖通知已关闭");
                                    }
                                } else {
                                    ChatUtils.prizeNoticeOn = false;
                                    if (api.ownerId == UserSession.getId()) {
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
                                // A contributionCount of 1 enables the balloon game with its count
                                // at 0. Any other value turns it off and stops its animation.
                                if (message.contributionCount == 1) {
                                    ChatUtils.balloonEnabled = true;
                                    balloonCountText.setText("0");
                                    balloonView.setVisibility(View.VISIBLE);
                                    setAnimFirst(balloonView);
                                    ToastUtil.show("爆气球玩法已开启");
                                } else {
                                    ChatUtils.balloonEnabled = false;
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
                                if (message.contributionCount == 1) {
                                    balloonCountText.setVisibility(View.GONE);
                                    balloonUnitText.setVisibility(View.GONE);
                                    balloonCountText.setText("" + message.pinnedFlag);
                                    // A burst starts only when no other transition is in progress.
                                    // The flag is cleared only at the end of the second leg, about
                                    // 3000 ms later, so bursts arriving meanwhile only update the
                                    // hidden count text.
                                    if (!ChatUtils.isTransitioning) {
                                        ChatUtils.isTransitioning = true;
                                        balloonView.clearAnimation();
                                        // Both offsets are negated below, so the balloon moves
                                        // left toward the centre and up. Example: on a 1080 by
                                        // 2160 px screen where dp(86) is 258 and dp(266) is 798,
                                        // moveX is 540 - 129 = 411 and moveY is 2160 - 798 = 1362.
                                        final int moveX = DensityUtil.width / 2 - DensityUtil.dp(86) / 2;
                                        final int moveY = DensityUtil.height - DensityUtil.dp(240 + 26);
                                        AnimationSet set = new AnimationSet(true);
                                        set.addAnimation(balloonInAnim);
                                        set.addAnimation(new TranslateAnimation(0.0F, -moveX, 0.0F, -moveY));
                                        set.setDuration(1000);
                                        set.setFillAfter(true);
                                        balloonView.startAnimation(set);
                                        handler.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (titleBackListener != null) {
                                                    titleBackListener.onGiftEffect(message, 2);
                                                }
                                                AnimationSet set1 = new AnimationSet(true);
                                                set1.addAnimation(balloonOutAnim);
                                                // The second leg starts where the first ended, since
                                                // fill-after holds it there, and rises a further 500
                                                // px.
                                                set1.addAnimation(new TranslateAnimation(-moveX, -moveX, -moveY, -moveY - 500));
                                                set1.setDuration(1000);
                                                set1.setFillAfter(true);
                                                balloonView.startAnimation(set1);
                                                // The listener is attached on the same UI thread
                                                // right after startAnimation, before any frame can
                                                // deliver a callback, so onAnimationEnd still fires.
                                                set1.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        // Restores the 50 by 61 dp base size that the growth
                                                        // formula below starts from.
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
                                    balloonIcon.getLayoutParams().height = DensityUtil.dp((int) ((double) message.pinnedFlag / (double) roomInfo.balloonTarget * 36.0 + 61.0));
                                    balloonIcon.getLayoutParams().width = DensityUtil.dp((int) ((double) message.pinnedFlag / (double) roomInfo.balloonTarget * 45.0 + 50.0));
                                    balloonCountText.setText("" + message.pinnedFlag);
                                    // Drives scaleSpring from 1.0 back to 0.0 on each progress
                                    // update.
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
                switch (message.messageType) {
                    case 2001:
                        // Called on the calling thread, not through runOnUi.
                        kickOut("你已被踢出房间");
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
                        // The level is stored before the UI runnable is posted, so roomInfo and
                        // api already hold it when the listener fires.
                        roomInfo.itemLevel = message.itemLevel;
                        api.itemLevel = message.itemLevel;
                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (api.roomListener != null) {
                                        api.roomListener.onHostChanged(message.itemLevel);
                                    }
                                    refreshLevel();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 2004:
                        roomInfo.itemIndex = message.itemIndex;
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
                                    AnswerDialog answerDialog = new AnswerDialog(activity, false, R.layout.dialog_answer,
                                            message.hostInfo, !api.isOwner() && ready);
                                    answerDialog.show();
                                    // Status 3 updates the question label; finished also sets
                                    // answerState to 2.
                                    if (message.hostInfo != null && message.hostInfo.status == 3) {
                                        if (message.hostInfo.finished) {
                                            answerState = 2;
                                            cpLastText.setText("结束");

                                        } else {
                                            // index is 0-based, so index 0 shows as 第1题.
                                            cpLastText.setText("第" + (message.hostInfo.index + 1) + "题");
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
                                if (message.richInfo != null) {
                                    ImageLoader.loadImage(answerAvatar1, message.richInfo.avatar1);
                                    ImageLoader.loadImage(answerAvatar2, message.richInfo.avatar2);
                                    ImageLoader.loadImage(answerAvatar3, message.richInfo.avatar3);
                                    ImageLoader.loadImage(answerAvatar4, message.richInfo.avatar4);

                                    if (message.richInfo.type == 1) {
                                        // Here answers must be non-null and must not outnumber
                                        // answerOptionViews. The hide pass below always walks
                                        // eight views, so the array needs at least eight entries.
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
                                                // Answers "1" to "4" select the A to D badge
                                                // drawables. Anything else clears the background.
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

                                // totalCoins drives the stage sequence: 1 resets, 2 records stage
                                // 2 in bingSteps[1], and 3 records stage 3 in bingSteps[2]. The
                                // 1007 guard reads these two slots.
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
                                    if (message.contributionCount == 0) {
                                        roomInfo.hostName = roomInfo.ownerName;
                                        roomInfo.hostAvatar = roomInfo.ownerAvatar;
                                        // hostUid is tested before it is reset to 0 below. With
                                        // the order swapped, the mic release would no longer match
                                        // any nonzero user id.
                                        if (roomInfo.hostUid == UserSession.getId()) {
                                            MicController.releaseMic(UserSession.getId());
                                            anchorBusy.setVisibility(View.GONE);
                                        }
                                        roomInfo.hostUid = 0L;
                                        roomInfo.hostFrame = roomInfo.ownerFrame;
                                        // The host entry lives at seatList index 0, ahead of the
                                        // seat entries. Here it is rebuilt from the owner's
                                        // details.
                                        SeatUser seat = new SeatUser(-1);
                                        seat.avatar = roomInfo.ownerAvatar;
                                        seat.nickname = roomInfo.ownerName;
                                        seat.level = roomInfo.ownerLevel;
                                        seat.uid = roomInfo.ownerUid;
                                        seat.locked = false;
                                        seat.isHost = true;
                                        seatList.set(0, seat);

                                    } else {
                                        // Host fields are taken from message fields as they stand:
                                        // createTime as uid, channelName as name, userId as
                                        // avatar, roomType as level and roomId as frame.
                                        roomInfo.hostUid = message.createTime;
                                        roomInfo.hostName = message.channelName;
                                        roomInfo.hostAvatar = message.userId;
                                        roomInfo.hostLevel = message.roomType;
                                        roomInfo.hostFrame = message.roomId;
                                        // Only the new host's own client takes the mic and
                                        // switches its mic icon on.
                                        if (roomInfo.hostUid == UserSession.getId()) {
                                            MicController.takeMic(UserSession.getId());
                                            micIcon.setImageResource(R.drawable.ic_live_mai_yes);
                                        }
                                        SeatUser seat = new SeatUser(-1);
                                        seat.avatar = roomInfo.hostAvatar;
                                        seat.nickname = roomInfo.hostName;
                                        seat.level = roomInfo.hostLevel;
                                        seat.uid = roomInfo.hostUid;
                                        seat.locked = false;
                                        seat.isHost = true;
                                        seatList.set(0, seat);
                                    }
                                    anchorNameText.setText(roomInfo.hostName);
                                    ImageLoader.loadCircleImage(anchorHead, roomInfo.hostAvatar);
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
                                if (!TextUtils.isEmpty(message.giftUnit) && message.contributors != null && message.contributors.size() > 0) {
                                    for (int i = 0; i < message.contributors.size(); i++) {
                                        // The same message instance is queued once per
                                        // contributor, with lastTime set to 1, 2 and so on up to
                                        // N. Entries are not copies, so any entry read after the
                                        // loop sees lastTime equal to N.
                                        message.lastTime = i + 1;
                                        enterEffectQueue.add(message);
                                        drainEnterEffects();
                                    }

                                }
                            }
                        });

                        // Scheduled whenever contributors is non-null, even when giftUnit is empty
                        // and nothing was queued. It is posted from the calling thread, not inside
                        // runOnUi. The delay is 4000 ms per contributor: three contributors reset
                        // after 12000 ms, and an empty list resets at once.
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
                                    api.giftListener.onGiftShown(message.vipLevel, message.giftType, message.effectType, message.effectId);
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
                                    titleBackListener.onContributionTotal(message.contributionTotal);
                                }
                                if (api.contributionListener != null) {
                                    api.contributionListener.onRefresh();
                                }
                            }
                        });
                    }
                    break;
                    case 2016:

                        runOnUi(new Runnable() {

                            @Override
                            public void run() {
                                if (message.displayFlag == 0) {
                                    // A displayFlag of 0 delays the result dialog by 17000 ms and
                                    // adds 天 after the count. Any other value shows it at once
                                    // with a plain count.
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
}
