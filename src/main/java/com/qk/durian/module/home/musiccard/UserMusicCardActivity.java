/*
 * Shows another user's voice card, lets the viewer play that user's voice clip and act on them,
 * and sends follow, slipper and flower actions, blacklisting and moderator deletion. loadData
 * fetches the card on a LoadTask, and showCardInfo fills the views, the disc chart, the voice bar
 * row and the follow icon. The fromUid read from the intent is the target of every request and
 * navigation here. One MediaPlayer is created on the first play tap and kept for later taps. The
 * playing and prepared flags coordinate the play button, the player callbacks and onDestroy.
 */
package com.qk.durian.module.home.musiccard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.VoiceCardInfo;
import com.qk.durian.view.DiscView;
import com.qk.durian.view.activity.MyActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import unnamed.DensityUtil;
import unnamed.Navigator;
import unnamed.LoadTask;
import unnamed.BlackListApi;
import unnamed.LiveRoomManager;
import unnamed.ChatSessionManager;
import unnamed.NameplateManager;
import unnamed.MessageManager;
import unnamed.ToastUtil;
import unnamed.ImageLoader;
import unnamed.DiscItem;
import unnamed.UiUtils;
import unnamed.DialogFactory;
import unnamed.CustomDialog;
import unnamed.ConfirmDialog;
import unnamed.SuperCodeDialog;
import unnamed.UserSession;

public class UserMusicCardActivity extends MyActivity {

    private TextView xieNumText;
    private TextView flowNumText;
    private ImageView followImage;
    private SimpleDraweeView headImage;
    private ImageView sexImage;
    private TextView idText;
    private TextView friendNameText;
    private TextView friendNuanText;
    private TextView charmText;
    private TextView dongText;
    private TextView friendText;
    private TextView soundColorText;
    private TextView soundWuText;
    private LinearLayout barLayout;
    private TextView natureMatchText;
    private TextView toneMatchText;
    private TextView tacitMatchText;
    private TextView cpIndexText;
    private DiscView discView;
    private TextView soundText;
    private TextView userNameText;
    private ImageView playImage;
    private ImageView xieAnimImage;
    private ImageView followAnimImage;

    /**
     * Read from the "from_uid" extra; 0 if the extra is absent. Every background request and
     * navigation in this class uses it.
     */
    private long fromUid;
    private CustomDialog moreDialog;
    /**
     * Set only by showCardInfo, so a play tap before the card has loaded hits the empty-URL toast.
     */
    private String audioUrl;

    private MediaPlayer mediaPlayer;
    /**
     * What the user last asked for, not what the player is doing. It is set true before
     * preparation finishes, so onPrepared can tell whether to start.
     */
    private boolean playing;
    /**
     * Becomes true in onPrepared and is cleared only by releaseFailedPlayer. It gates both
     * resuming via start() and the stop() call in onDestroy.
     */
    private boolean prepared;

    private String headUrl;
    private String userName;
    /**
     * True means a tap on followImage should follow the user, false means it should unfollow. It
     * is seeded from the card and flipped by the follow callbacks.
     */
    private boolean followOnTap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is made transparent before the content layout is set, so the card layout
        // draws under it.
        UiUtils.setTransparentStatusBar((Activity) this);
        setContentLayout(R.layout.activity_user_music_card);
    }

    @Override
    public boolean parseIntent(Intent intent) {
        // Always returns true, so a missing uid is not rejected here; the card request is then
        // made for uid 0.
        fromUid = intent.getLongExtra("from_uid", 0);
        return true;
    }

    @Override
    public void initView() {
        followImage = findViewById(R.id.iv_card_follow);
        headImage = findViewById(R.id.iv_head);
        sexImage = findViewById(R.id.iv_user_sex);
        idText = findViewById(R.id.tv_user_id);
        friendNameText = findViewById(R.id.tv_friend_name);
        friendNuanText = findViewById(R.id.tv_friend_nuan);
        charmText = findViewById(R.id.tv_user_charm);
        dongText = findViewById(R.id.tv_user_dong);
        friendText = findViewById(R.id.tv_user_friend);

        soundColorText = findViewById(R.id.tv_sound_color);
        soundWuText = findViewById(R.id.tv_sound_wu);

        barLayout = findViewById(R.id.v_bar);
        natureMatchText = findViewById(R.id.tv_pei1);
        toneMatchText = findViewById(R.id.tv_pei2);
        tacitMatchText = findViewById(R.id.tv_pei3);
        cpIndexText = findViewById(R.id.tv_all_pei);

        discView = findViewById(R.id.v_disc);
        soundText = findViewById(R.id.tv_sound);
        userNameText = findViewById(R.id.tv_user_name);

        playImage = findViewById(R.id.iv_play);
        xieAnimImage = findViewById(R.id.iv_xie_anim);
        followAnimImage = findViewById(R.id.iv_follow_anim);
        xieNumText = findViewById(R.id.tv_xie_num);
        flowNumText = findViewById(R.id.tv_flow_num);

        // Listeners are bound last because several of them capture fields looked up above, such as
        // followImage and playImage.
        bindClickListeners();
    }

    @Override
    public void loadData() {
        // The card is fetched off the UI thread, and onPostExecute casts its argument to
        // VoiceCardInfo before use.
        new LoadTask(context, false) {
            @Override
            public Object doInBackground() {
                return NameplateManager.getInstance().getVoiceCardInfo(fromUid);
            }

            @Override
            public void onPostExecute(View view, Object o) {
                VoiceCardInfo card = (VoiceCardInfo) o;
                // A status of 2 means the audio was removed: a toast is shown and the activity
                // closes without filling any views.
                if (card.status == 2) {
                    ToastUtil.show("该用户音频已被删除");
                    finish();
                    return;
                }
                showCardInfo(card);
            }
        };
    }

    /**
     * Fills every view from one VoiceCardInfo. It also stores userName, headUrl and audioUrl for
     * the chat, profile and play handlers, and sets the starting follow state.
     */
    public void showCardInfo(VoiceCardInfo card) {
        userName = card.name;
        headUrl = card.head;
        ImageLoader.loadImage(headImage, card.head);

        UiUtils.setSexBackground(card.des_gender, sexImage);

        idText.setText("ID " + card.uid);
        charmText.setText(card.charm);
        dongText.setText(card.heart);
        friendText.setText(card.friend);
        soundColorText.setText(card.color);
        soundWuText.setText(card.thing);
        soundText.setText(card.tone);
        natureMatchText.setText("性格匹配  " + card.nature_index + "%");
        toneMatchText.setText("音色匹配  " + card.tone_index + "%");
        tacitMatchText.setText("默契匹配  " + card.tacit_index + "%");
        cpIndexText.setText(card.cp_index + "%");
        userNameText.setText(card.name);

        flowNumText.setText(card.rose_num + "");
        xieNumText.setText(card.slipper_num + "");

        // A des_gender of 1 picks the boyfriend-style labels (男友力 and 暖心值). Every other value,
        // including 0, gets the girlfriend-style labels.
        if (card.des_gender == 1) {
            friendNameText.setText("男友力: ");
            friendNuanText.setText("暖心值: ");
        } else {
            friendNameText.setText("女友力: ");
            friendNuanText.setText("香气值: ");
        }

        // The disc gets three match percentages plus a grey remainder slice. For example, nature
        // 30, tone 25 and tacit 20 give a grey slice of 100 − 30 − 25 − 20 = 25.
        List<DiscItem> discData = new ArrayList<>();
        discData.add(new DiscItem(card.nature_index, Color.parseColor("#b9d8ff")));
        discData.add(new DiscItem(card.tone_index, Color.parseColor("#85bbfc")));
        discData.add(new DiscItem(card.tacit_index, Color.parseColor("#68adff")));
        discData.add(new DiscItem(100 - card.nature_index - card.tone_index - card.tacit_index, Color.parseColor("#ececec")));
        discView.setItems(discData);

        //声音值进度条：整数部分为满格，小数部分补一个空格
        if (!TextUtils.isEmpty(card.voice_value)) {
            // Scanner.nextDouble reads the first number token of voice_value. It only runs when
            // the string is non-empty, because of the check above.
            Scanner scanner = new Scanner(card.voice_value);
            double value = scanner.nextDouble();
            long fullBars = (long) value;
            // Both values go through Double.toString into BigDecimal, so the fractional part is
            // computed by decimal subtraction. For "3.5", value 3.5 and fullBars 3 give 3.5 − 3.0
            // = 0.5.
            BigDecimal b1 = new BigDecimal(Double.toString(value));
            BigDecimal b2 = new BigDecimal(Double.toString(fullBars));
            double fraction = b1.subtract(b2).doubleValue();
            // Each whole unit adds one 14×11 dp ic_bar_yes image with a 5 dp right margin. "3.5"
            // yields three of them.
            if (fullBars > 0) {
                for (int i = 0; i < fullBars; i++) {
                    ImageView barImage = new ImageView(context);
                    barImage.setImageResource(R.drawable.ic_bar_yes);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp(14),
                            DensityUtil.dp(11));
                    layoutParams.rightMargin = DensityUtil.dp(5);
                    barImage.setLayoutParams(layoutParams);
                    barLayout.addView(barImage);
                }
            }
            // Any non-zero fraction appends exactly one ic_bar_no image after the full bars. So
            // "3.5" shows four images and "4" shows four full bars with no extra one.
            if (fraction > 0.0) {
                ImageView barImage = new ImageView(context);
                barImage.setImageResource(R.drawable.ic_bar_no);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp(14),
                        DensityUtil.dp(11));
                layoutParams.rightMargin = DensityUtil.dp(5);
                barImage.setLayoutParams(layoutParams);
                barLayout.addView(barImage);
            }
        }

        audioUrl = card.url;

        // flw_state 1 means the viewer does not follow this user yet, so a tap follows; any other
        // value means following, so a tap unfollows.
        if (card.flw_state == 1) {
            followOnTap = true;
            followImage.setImageResource(R.drawable.ic_card_follow);
        } else {
            followOnTap = false;
            followImage.setImageResource(R.drawable.ic_card_have_follow);
        }

        // The profile listener is attached only once the card has loaded, so taps on the head
        // before then do nothing.
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openProfile(context, fromUid, userName);
            }
        });
    }

    /**
     * Wires every tap target on the card. Handlers that send requests run them on LoadTasks and
     * update the UI only when the result is true.
     */
    private void bindClickListeners() {
        //返回
        findViewById(R.id.v_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //更多
        findViewById(R.id.v_card_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu dialog and its listeners are built on the first tap and reused
                // afterwards, so later taps only call show().
                if (moreDialog == null) {
                    moreDialog = new CustomDialog(context, true, R.layout.dialog_card_title);
                    final TextView toTeal = moreDialog.findViewById(R.id.tv_to_teal);
                    // For a super user the second menu entry is relabelled 删除 (delete). Its click
                    // handler below checks UserSession.isSuper() again to choose its action.
                    if (UserSession.isSuper()) {
                        toTeal.setText("删除");
                    }
                    moreDialog.requestNoTitle();
                    moreDialog.findViewById(R.id.tv_to_black).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            moreDialog.cancel();
                            // Blacklisting needs a second confirmation; the request is sent only
                            // from the confirm button's listener.
                            new ConfirmDialog(context, true, null, "确认将此人拉黑？", "取消", "确定",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //拉黑
                                            new LoadTask(context, "正在提交拉黑，请稍候...") {
                                                @Override
                                                public Object doInBackground() {
                                                    return BlackListApi.getInstance().setBlack(fromUid, true);
                                                }

                                                @Override
                                                public void onPostExecute(View view, Object o) {
                                                    // On success the chat session with this user is
                                                    // removed. The chat listener, if one is registered,
                                                    // refreshes, and MessageManager is told to notify
                                                    // its chat callback and dispatch status 1.
                                                    if ((Boolean) o) {
                                                        ToastUtil.show("已添加至黑名单");
                                                        ChatSessionManager.getInstance().removeSession(fromUid);
                                                        if (MessageManager.getInstance().chatMessageListener != null) {
                                                            MessageManager.getInstance().chatMessageListener.refresh();
                                                        }
                                                        MessageManager.getInstance().notifyChatCallback();
                                                        MessageManager.getInstance().dispatchStatus(1);
                                                    }
                                                }
                                            };
                                        }
                                    }, true).show();
                        }
                    });
                    toTeal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            moreDialog.cancel();
                            if (UserSession.isSuper()) {
                                // Super users go through three steps: enter a code in
                                // SuperCodeDialog, then confirm, then send the request. The code
                                // is captured as final so the inner LoadTask can pass it on.
                                new SuperCodeDialog(context, true, R.layout.dialog_super_change, new SuperCodeDialog.OnCodeListener() {
                                    @Override
                                    public void onCode(final String code) {
                                        new ConfirmDialog(context, true, "提示", "确认删除该条音频消息吗？", "取消",
                                                "确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //删除
                                                new LoadTask(context, "删除中...", true) {
                                                    @Override
                                                    public Object doInBackground() {
                                                        // The activity closes only when superAction returns
                                                        // true. A false result leaves the card open with no
                                                        // message.
                                                        return BlackListApi.getInstance().superAction(fromUid, 0, 7,
                                                                code, 0, 0L, "", "");
                                                    }

                                                    @Override
                                                    public void onPostExecute(View view, Object o) {
                                                        if ((Boolean) o) {
                                                            ToastUtil.show("该音频已删除");
                                                            finish();
                                                        }
                                                    }
                                                };
                                            }
                                        }, true).show();
                                    }
                                }).show();
                            } else {
                                // Users who are not super get the request dialog for this uid
                                // instead of a delete action.
                                DialogFactory.showRequestDialog(context, fromUid);
                            }
                        }
                    });
                    moreDialog.findViewById(R.id.v_dialog_match).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            moreDialog.cancel();
                        }
                    });
                }
                moreDialog.show();
            }
        });

        //关注
        followImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // followOnTap is handed to followUser, and both callbacks flip
                // it, so the next click sends the new state.
                Navigator.followUser(context, fromUid, followOnTap, new Runnable() {
                    @Override
                    public void run() {
                        followImage.setImageResource(R.drawable.ic_card_have_follow);
                        followOnTap = !followOnTap;
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        followImage.setImageResource(R.drawable.ic_card_follow);
                        followOnTap = !followOnTap;
                    }
                }, true);
            }
        });

        //播放语音
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null audioUrl, including before the card has loaded, stops the tap
                // here with a toast.
                if (TextUtils.isEmpty(audioUrl)) {
                    ToastUtil.show("播放地址为空");
                    return;
                }
                // The tap toggles the playing flag and the icon. Pausing keeps the player and its
                // position, so the next tap goes through playAudio and resumes with start().
                if (playing) {
                    playing = false;
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    playImage.setImageResource(R.drawable.ic_play_card_sound);
                } else {
                    playing = true;
                    playImage.setImageResource(R.drawable.ic_sound_push);
                    // playAudio is called with playing already true. That way, if preparation is
                    // still running, onPrepared will start playback when it finishes.
                    playAudio(audioUrl);
                }
            }
        });

        //拖鞋
        findViewById(R.id.v_user_xie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the slipper request for this user. The animation, toast and count change
                // happen only when the result is true.
                new LoadTask(context, false) {
                    @Override
                    public Object doInBackground() {
                        return LiveRoomManager.getInstance().sendSeatRequest(fromUid, 7, 0, 0);
                    }

                    @Override
                    public void onPostExecute(View view, Object o) {
                        if ((Boolean) o) {
                            playXieAnimation();
                            ToastUtil.show("评价成功");
                            // The shown count is parsed back from the TextView and incremented
                            // locally, for example "12" becomes "13". This relies on the text
                            // being the integer written by showCardInfo.
                            xieNumText.setText((Integer.parseInt(xieNumText.getText().toString())+1)+"");
                        }
                    }
                };
            }
        });

        //鲜花
        findViewById(R.id.v_user_flower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadTask(context, false) {
                    @Override
                    public Object doInBackground() {
                        return LiveRoomManager.getInstance().sendSeatRequest(fromUid, 6, 0, 0);
                    }

                    @Override
                    public void onPostExecute(View view, Object o) {
                        if ((Boolean) o) {
                            // The flower image is made visible and slid 1000 pixels upward over
                            // 800 ms at constant speed. It is hidden again when the animation
                            // ends.
                            AnimationSet animationSet = new AnimationSet(true);
                            followAnimImage.setVisibility(View.VISIBLE);
                            TranslateAnimation translateAnimation = new TranslateAnimation(0,
                                    0, 0, -1000);
                            animationSet.addAnimation(translateAnimation);
                            animationSet.setDuration(800);
                            animationSet.setInterpolator(new LinearInterpolator());
                            animationSet.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    followAnimImage.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            followAnimImage.startAnimation(animationSet);
                            ToastUtil.show("评价成功");
                            flowNumText.setText((Integer.parseInt(flowNumText.getText().toString())+1)+"");
                        }
                    }
                };
            }
        });

        //聊天
        findViewById(R.id.iv_to_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat using the name and avatar URL stored by showCardInfo. Before the
                // card loads, both are still null.
                Navigator.openChat(context, fromUid, userName, headUrl, 0);
            }
        });
    }

    //拖鞋动画
    public void playXieAnimation() {
        xieAnimImage.setVisibility(View.VISIBLE);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(xieAnimImage, "translationX", 0f, 0);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(xieAnimImage, "translationY", 0f, -500);
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(xieAnimImage, "rotation", 0, 360);
        AnimatorSet animSet = new AnimatorSet();
        // Together these two play calls make all three animators start at the same moment.
        animSet.play(anim2).with(anim3);
        animSet.play(anim1).with(anim2);
        // The AnimatorSet duration overrides each child's own, so the spin and the rise both last
        // 1000 ms.
        animSet.setDuration(1000);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                xieAnimImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animSet.start();
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            // A prepared player is stopped, and the player is reset and released before the
            // activity goes away, and the field is cleared so nothing can use the released player.
            if (prepared) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * On the first call it builds and asynchronously prepares the player. On later calls it only
     * resumes if preparation has finished, so a tap during preparation relies on onPrepared
     * checking playing.
     */
    public void playAudio(String url) {
        try {
            // This branch runs only when no player exists: on the first play, or after
            // releaseFailedPlayer has cleared the field.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // When playback ends, the flag and icon go back to idle. A later tap calls
                        // start() on the prepared player, which plays the clip again from the
                        // beginning.
                        playing = false;
                        playImage.setImageResource(R.drawable.ic_play_card_sound);
                    }
                });
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        prepared = true;
                        // Preparation may finish after the user has already tapped pause, so
                        // playback starts only if playing is still true.
                        if (playing) {
                            mp.start();
                        }
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the error as handled, so the completion listener is
                        // not called for it. releaseFailedPlayer drops the player, so the next tap
                        // builds a new one.
                        releaseFailedPlayer();
                        return true;
                    }
                });
                if (mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.setVolume(0.5f, 0.5f);
                // prepareAsync() returns at once and the prepared listener starts playback when the
                // source is ready. A failure here, in start or in the error listener releases the
                // player and restores playing and the icon.
                mediaPlayer.prepareAsync();
                return;
            }
            // Resumes an existing player. If it is still preparing, nothing happens here and
            // onPrepared starts it instead.
            if (prepared) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseFailedPlayer();
        }
    }

    /**
     * Returns playback to its starting state: releases and clears any player, resets both flags
     * and shows the play icon. Because of this, the next playAudio call creates a new player.
     */
    private void releaseFailedPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playing = false;
        playImage.setImageResource(R.drawable.ic_play_card_sound);
    }

}
