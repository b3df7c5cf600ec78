package com.qk.durian.module.live.room;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.module.live.LiveRoomTopicActivity;
import com.qk.durian.view.CircleProgressBar;
import com.qk.durian.view.LiveVolumView;
import com.qk.durian.view.MarqueTextView;
import com.scwang.wave.MultiWaveHeader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import unnamed.DensityUtil;
import unnamed.UserSession;
import unnamed.LoadTask;
import unnamed.ChatMessage2;
import unnamed.SeatUser;
import unnamed.Logger;
import unnamed.ToastUtil;
import unnamed.ChatUtils;
import unnamed.ImageLoader;
import unnamed.DialogFactory;

public class LiveModeViewFun extends LiveModeView {
    public ImageView wheatHeadView;
    private SimpleDraweeView anchorHead;
    private SimpleDraweeView anchorInvite;
    private View anchorBusy;
    private View[] goldViews;
    private ImageView[] diceImages;
    private View[] seatMarkViews;
    private LiveVolumView anchorVolume;
    private TextView anchorNameText;
    private ImageView anchorGame;
    private View countdownView2;
    private ImageView anchorGame1;
    private ImageView anchorGame2;
    private ImageView anchorGame3;
    private ImageView smallBigView;
    private SimpleDraweeView giftView;
    private TextView contentText;
    private View[] seatViews;
    private SimpleDraweeView[] bearSeats;
    private TextView[] seatNameTexts;
    private LiveVolumView[] micVolumViews;
    private View[] micStateViews;
    private ImageView[] seatGameImages;
    private TextView[] seatPoints;
    private TextView[] maiNumbers;
    private SimpleDraweeView[] seatInviteImages;
    private View[] diceViews;
    private ImageView loveAnimView;
    private View bearMusicView;
    private View bearBackView;
    private MultiWaveHeader waveHeader;
    private MultiWaveHeader smallLoveWave;
    private boolean isBearWaiting;
    private AnimationDrawable loveAnimDrawable;
    private ImageView twoClickView;
    private View bigSmallView;
    private List<ChatMessage2> giftQueue2;
    private ViewStub bearViewStub;
    private CircleProgressBar bearProgressBar;
    private MarqueTextView bearTitle;
    private TextView bearTag;
    private TextView bearCountText;
    private TextView countdownText2;
    private ImageView bearIcon;
    private ImageView bearImage;
    private Animation shakeAnimation;
    private SimpleDraweeView bgThree;
    private SimpleDraweeView bgTwo;
    private SimpleDraweeView bgFour;
    private int countdownRemaining;
    private int bearAngle;
    private View livePanel;
    private String[] waveTexts;

    public void playGame(int game) {
        if(livePanel == null) {
            // This is a horizontal shake of ±2dp. Each leg lasts 100 ms, so a full left-right-left
            // swing takes 200 ms. A repeat count of -1 is Animation.INFINITE, and REVERSE makes it
            // swing back.
            shakeAnimation = new TranslateAnimation(-DensityUtil.dp2px(2), DensityUtil.dp2px(2), 0, 0);
            shakeAnimation.setDuration(100);
            shakeAnimation.setRepeatCount(-1);
            shakeAnimation.setFillAfter(false);
            shakeAnimation.setRepeatMode(Animation.REVERSE);

            // A ViewStub can be inflated only once, because a second inflate() throws after the
            // stub leaves its parent. The null check on livePanel keeps this whole setup block to
            // the first call.
            livePanel = bearViewStub.inflate();
            waveHeader = livePanel.findViewById(R.id.waveHeader);
            bearTitle = livePanel.findViewById(R.id.tv_bear_title);
            // The title is selected so that a marquee-style TextView keeps scrolling without
            // focus.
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
            // The layout must give iv_love_anim an AnimationDrawable, otherwise this cast throws
            // ClassCastException.
            loveAnimDrawable = (AnimationDrawable) loveAnimView.getDrawable();
            bgThree = livePanel.findViewById(R.id.iv_pbg_three);
            bgTwo = livePanel.findViewById(R.id.iv_pbg_two);
            bgFour = livePanel.findViewById(R.id.iv_pbg_four);
            // waveTexts must be non-null before the first inflate, or Arrays.asList throws. The
            // entries are joined with single spaces, so {"a","b"} becomes "a b".
            waveHeader.setWaves(TextUtils.join(" ", Arrays.asList(waveTexts)));
            smallLoveWave = livePanel.findViewById(R.id.wh_small_love);
            isBearWaiting = false;
            bearProgressBar.setColorArray(new int[]{0xFF00FF00, 0xFFFFFF00});

            bigSmallView = livePanel.findViewById(R.id.v_live_big_small);
            smallBigView = livePanel.findViewById(R.id.iv_small_big);
            // The animation is started only if it loaded.
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_love_big_small);
            if(animation != null) {
                smallBigView.startAnimation(animation);
            }

            // The topic screen opens only for the owner and receives the tag and title currently
            // shown.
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
                    // The music dialog opens for users who are ready, and for the user whose uid
                    // equals roomId even when not ready.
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
                    // A lemon is picked only while isBearWaiting is set. Otherwise the toast
                    // reports bearAngle as the seconds left.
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
                    // Only the room owner or a user on the mic can use this. While
                    // countdownRemaining is above zero, twoClickView is shown for 1000 ms and no
                    // request is sent. At zero or below, the small-love request is sent.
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
                                    return api.sendSmallLove();

                                }

                                @Override
                                public void onResult(View progressView, Boolean result) {
                                    // The panel switches to the waiting text only when the send
                                    // succeeded and api.replied is still false.
                                    if(result && !api.replied) {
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

        // Game 1 rebinds the anchor and seat-0 fields to views inside livePanel. Any other value
        // rebinds them to the same ids in the base layout. Everything after this if/else then
        // loads data into whichever set is now visible.
        if(game == 1) {
            effectPlayer.playMode(1);
            handler.sendEmptyMessage(6);
            anchorMic = true;
            livePanel.setVisibility(View.VISIBLE);
            // Both waves restart from zero every time the panel is shown.
            waveHeader.setProgress(0);
            smallLoveWave.setProgress(0);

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
            anchorVolume.a(48, 78);
            anchorNameText = livePanel.findViewById(R.id.tv_anchor_name);
            anchorGame = livePanel.findViewById(R.id.iv_anchor_game);
            countdownView2 = livePanel.findViewById(R.id.v_my_dice);
            anchorGame1 = livePanel.findViewById(R.id.iv_anchor_game_1);
            anchorGame2 = livePanel.findViewById(R.id.iv_anchor_game_2);
            anchorGame3 = livePanel.findViewById(R.id.iv_anchor_game_3);
            anchorInvite = livePanel.findViewById(R.id.iv_anchor_invite);

            // Only index 0 of the seat arrays is rebound, and other seats keep their current
            // views.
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

            micVolumViews[0].a(40, 78);
            ImageLoader.loadRes(bearSeats[0], R.drawable.ic_live_fun_seat);
            // An empty tag puts the topic bar into its default look each time the panel is shown.
            setBearTopic("", "", 0);
            micStateViews[0].setBackground(null);
        } else {
            if(game == 0) {
                effectPlayer.playName("aaa");
            } else {
                effectPlayer.stop();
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
            anchorVolume.a(68, 88);
            anchorNameText = findViewById(R.id.tv_anchor_name);
            anchorGame = findViewById(R.id.iv_anchor_game);
            countdownView2 = findViewById(R.id.v_my_dice);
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

            micVolumViews[0].a(40, 78);
            // State 0 resets seat 0 to the open-seat look in the base layout.
            SeatUser s = new SeatUser(0);
            s.state = 0;
            updateSeatView(s);
        }

        // An empty anchorName leaves the previous name text in place.
        ImageLoader.loadHead(anchorHead, roomInfo.headUrl);
        if(TextUtils.isEmpty(roomInfo.inviteUrl)) {
            anchorInvite.setVisibility(View.GONE);
        } else {
            anchorInvite.setVisibility(View.VISIBLE);
            ImageLoader.loadUrl(anchorInvite, roomInfo.inviteUrl);
        }
        if(!TextUtils.isEmpty(roomInfo.anchorName)) {
            anchorNameText.setText(roomInfo.anchorName);
        }

        countdownView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user whose uid equals roomId can start the game here.
                if(UserSession.getUid() == roomId) {
                    new LoadTask<Object>(activity, false, "开球中...") {
                        @Override
                        public Object doInBackground() {
                            // Game id 6 is the same id updateSeatView checks before it shows dice.
                            return api.startGame(6, 2);
                        }

                        @Override
                        public void onComplete(View progressView) {
                            // gameBusy is cleared in onComplete, whatever the result.
                            gameBusy = false;
                        }

                        @Override
                        public void onResult(View progressView, Object result) {

                        }
                    };
                }
            }
        });
        diceViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder of seat 0 can also start the game from the dice view.
                if(getMySeat() != null && getMySeat().seat == 0) {
                    new LoadTask<Object>(activity, false, "开球中...") {
                        @Override
                        public Object doInBackground() {
                            return api.startGame(6, 2);
                        }

                        @Override
                        public void onComplete(View progressView) {
                            gameBusy = false;
                        }

                        @Override
                        public void onResult(View progressView, Object result) {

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
     * An empty or null tag selects the default notice background, the "话题" label and the icon. For
     * a non-empty tag, style 1 chooses yellow and any other style red. The title is always set.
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
     * bearAngle is set to 180, and handler message 6 is sent again, the same message playGame
     * sends for game 1.
     */
    private void ripenLemon() {
        new LoadTask<Boolean>(activity, false) {

            @Override
            public Boolean doInBackground() {
                return api.pickLemon();
            }

            @Override
            public void onResult(View progressView, Boolean result) {
                if (result) {
                    bearImage.clearAnimation();
                    isBearWaiting = false;
                    bearImage.setImageResource(R.drawable.ic_ning1);
                    bearProgressBar.setProgress(0);
                    bearAngle = 180;
                    handler.sendEmptyMessage(6);
                }
            }
        };
    }

    private void postEmptyTask() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Nothing happens until contentText is bound. An empty notice shows the placeholder, and
     * scrolling is enabled only for a real notice.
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
     * This is synchronized with updateSeatView on the same instance. A null message only reloads
     * the current bubble.
     */
    private synchronized void pushGiftMessage(ChatMessage2 giftMessage) {
        if (giftMessage == null) {
            ImageLoader.loadBubble(giftView, roomInfo.currentBubble);
            return;
        }
        roomInfo.currentBubble = giftMessage.bubbleText;
        // A message with comboCount of zero or less only updates the stored bubble text and is
        // never queued.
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
     * Only the user's own seat is acted on. When ready, any seat state other than 2 closes the
     * mic. In state 2 the seat's busy flag is first corrected to the local value. Then a muted
     * seat closes the mic, an unmuted seat that is not busy opens it, and a busy unmuted seat
     * leaves it unchanged. When not ready, the own seat is joined.
     */
    private void updateMySeatState(SeatUser seat) {
        if (ready) {
            if (seat.isMine()) {
                if (seat.state != 2) {
                    switchMic(false, seat.uid);
                } else {
                    // keep the seat's busy flag in line with the local one
                    if (seat.busy != busy) {
                        seat.busy = busy;
                        Logger.log(TAG, "纠正忙碌状态 : " + busy);
                        syncBusyState();
                    }
                    if (seat.muted) {
                        setMicOpen(false, false);
                    } else if (!busy) {
                        setMicOpen(true, false);
                    }
                }
            }
        } else if (seat.isMine()) {
            joinSeat(seat);
        }
    }

    private synchronized void updateSeatView(SeatUser seat) {
        // Dice are shown only for game 6 with at least a three-digit value, one digit per image.
        // For example, 352 shows 3, 5 and 2. Seat 0 never changes dice visibility on this path.
        if (seat.gameId == 6L && seat.dicePoints >= 100) {
            if (seat.seat > 0) {
                diceViews[seat.seat].setVisibility(View.VISIBLE);
                // three digits of the dice points, one per dice image
                if (seat.uid == UserSession.getUid()) {
                    api.showDice(seat.dicePoints / 100, diceImages[seat.seat * 3]);
                    api.showDice(seat.dicePoints % 100 / 10, diceImages[seat.seat * 3 + 1]);
                    api.showDice(seat.dicePoints % 10, diceImages[seat.seat * 3 + 2]);
                } else {
                    api.showDice(0, diceImages[(seat.seat - 1) * 3]);
                    api.showDice(0, diceImages[(seat.seat - 1) * 3 + 1]);
                    api.showDice(0, diceImages[(seat.seat - 1) * 3 + 2]);
                }
            }
        } else {
            diceViews[seat.seat].setVisibility(View.GONE);
        }
        // State 0 shows the open seat image, and state 1 shows the lock image.
        switch (seat.state) {
            case 0:
            case 1: {
                SimpleDraweeView view = bearSeats[seat.seat];
                int state = seat.state;
                int lockRes = R.drawable.ic_live_fun_seat_lock;
                ImageLoader.loadRes(view,
                        state == 0 ? R.drawable.ic_live_fun_seat
                        : R.drawable.ic_live_fun_seat_lock);
                seatNameTexts[seat.seat].setText(seat.getNumber() + "号麦");
                // While the panel layout is active, seat 0 shows no "N号麦" label.
                if (anchorMic && seat.seat == 0) {
                    seatNameTexts[0].setText("");
                }
                micStateViews[seat.seat].setBackground(null);
                seatPoints[seat.seat].setText(String.valueOf(0));
                goldViews[seat.seat].setVisibility(View.GONE);
                maiNumbers[seat.seat].setBackgroundResource(R.drawable.shape_gray99_round5);
                // Seat number 8 gets its own image and wheat-head animation, except in liveMode 4.
                // The cast requires that drawable to be an AnimationDrawable.
                if (seat.getNumber() == 8 && ChatUtils.liveMode != 4) {
                    wheatHeadView.setImageResource(R.drawable.anim_wheat2_head_n);
                    ((AnimationDrawable) wheatHeadView.getDrawable()).start();
                    ImageLoader.loadRes(bearSeats[seat.seat], seat.state == 0 ? R.drawable.ic_live_fun_seat8 : lockRes);
                }
                seatInviteImages[seat.seat].setVisibility(View.GONE);
                maiNumbers[seat.seat].setVisibility(View.GONE);
                seatMarkViews[seat.seat].setVisibility(View.GONE);
                break;
            }
            case 2:
                if (seat.gold > 0) {
                    goldViews[seat.seat].setVisibility(View.VISIBLE);
                } else {
                    goldViews[seat.seat].setVisibility(View.GONE);
                }
                ImageLoader.loadHead(bearSeats[seat.seat], seat.headUrl);
                seatNameTexts[seat.seat].setText(seat.name);
                if (TextUtils.isEmpty(seat.inviteUrl)) {
                    seatInviteImages[seat.seat].setVisibility(View.GONE);
                } else {
                    seatInviteImages[seat.seat].setVisibility(View.VISIBLE);
                    // The view tag remembers the last invite URL, so the same image is not loaded
                    // again on every seat refresh.
                    if (seatInviteImages[seat.seat].getTag() == null || !seatInviteImages[seat.seat].getTag().equals(seat.inviteUrl)) {
                        seatInviteImages[seat.seat].setTag(seat.inviteUrl);
                        ImageLoader.loadUrl(seatInviteImages[seat.seat], seat.inviteUrl);
                    }
                }
                if (seat.gender == 1) {
                    maiNumbers[seat.seat].setBackgroundResource(R.drawable.shape_blue_bian_round5);
                } else {
                    maiNumbers[seat.seat].setBackgroundResource(R.drawable.shape_red_bian_round50);
                }
                // While the panel layout is active, the mic number's visibility is left as it is.
                if (!anchorMic) {
                    maiNumbers[seat.seat].setVisibility(View.VISIBLE);
                }
                showMicState(micStateViews[seat.seat], seat.busy, seat.muted);
                // Gold of 1000 or more is shown with two decimals. For example, 1500 shows "1.50k"
                // and 25000 shows "2.50w". The division is in float and the "k" string is built
                // even when "w" is used.
                if (seat.gold >= 1000) {
                    DecimalFormat format = new DecimalFormat("0.00");
                    String thousands = format.format(seat.gold / 1000.0F) + "k";
                    String text = seat.gold >= 10000 ? format.format(seat.gold / 10000.0F) + "w" : thousands;
                    seatPoints[seat.seat].setText(text);
                } else {
                    seatPoints[seat.seat].setText(String.valueOf(seat.gold));
                }
                if (seat.getNumber() == 8 && ChatUtils.liveMode != 4) {
                    wheatHeadView.setImageResource(R.drawable.anim_wheat2_head_s);
                    ((AnimationDrawable) wheatHeadView.getDrawable()).start();
                }
                // The break here keeps the mark visible. Every other path in state 2 hides it.
                if (seat.highlighted) {
                    seatMarkViews[seat.seat].setVisibility(View.VISIBLE);
                    break;
                }
                seatMarkViews[seat.seat].setVisibility(View.GONE);
                break;
            // Unknown states leave the seat's views unchanged.
            default:
                break;
        }
    }
}
