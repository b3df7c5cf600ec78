/*
 * Shows a user's profile screen, either the signed-in user's own or someone else's, chosen by the
 * "uid" extra. From it the viewer can follow, chat, open a live room, play a voice clip and browse
 * photos, and when userInfo.role is 1, run moderation actions. parseIntent fixes userId and isSelf
 * first, initView wires the views and listeners, and loadData binds any cached UserInfo2 at once,
 * then refreshes it on a ThreadPool thread and posts bindData back to the UI thread through
 * handler. Voice playback shares player, playing and prepared across playSound, pauseSound, the
 * MediaPlayer listeners, the handleMessage countdown and onDestroy. showEditDialog collects a
 * reason text and a fengLevel before sending them through superLiveAction.
 */
package com.qk.durian.module.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.GoldCovertInfo;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;
import com.qk.durian.module.home.musiccard.MusicCardActivity;
import com.qk.durian.module.home.musiccard.VoiceJianActivity;
import com.qk.durian.view.CustomScrollView;
import com.qk.durian.view.MyGridView;
import com.qk.durian.view.activity.MyActivity;

import java.util.Arrays;
import java.util.List;

import unnamed.ThreadPool;
import unnamed.DensityUtil;
import unnamed.ServerApi;
import unnamed.UserSession;
import unnamed.ChoiceListener;
import unnamed.Navigator;
import unnamed.BaseRecyclerAdapter;
import unnamed.RecyclerViewConfigurer;
import unnamed.LoadTask;
import unnamed.BlackListApi;
import unnamed.LiveRoomManager;
import unnamed.LinkInfo;
import unnamed.UserDataManager;
import unnamed.PhotoAdapter;
import unnamed.GiftAdapter2;
import unnamed.ChatSessionManager;
import unnamed.UserInfo2;
import unnamed.NameplateManager;
import unnamed.WebPageLauncher;
import unnamed.MessageManager;
import unnamed.ToastUtil;
import unnamed.ChatUtils;
import unnamed.KeyboardUtils;
import unnamed.ImageLoader;
import unnamed.UiUtils;
import unnamed.DialogFactory;
import unnamed.CustomDialog;
import unnamed.ConfirmDialog;

/**
 * One onClick switch serves every view registered with this listener in initView: follow-ta,
 * room-ta, copy, message, gift record, living badge, cover and play button.
 */
public class ProfileActivity extends MyActivity implements View.OnClickListener {
    /**
     * Singleton used to read the cached profile, refresh it in place and look up the room the user
     * is in.
     */
    private NameplateManager profileManager = NameplateManager.getInstance();
    private TextView nameText;
    private SimpleDraweeView coverImage;
    private View copyView;
    private View messageView;
    private View followView;
    private TextView uidText;
    private TextView noteText;
    private TextView charmNumberText;
    /**
     * Stays null until bindData first sees a non-empty userInfo.giftList. From then on every bind
     * shows this captured list and ignores any newer userInfo.giftList.
     */
    public List<LinkInfo> giftList = null;
    private GiftAdapter2 giftAdapter;
    private View followTaView;
    private View roomTaView;
    private MyGridView giftGrid;
    /**
     * Starts as the cached entry or an empty UserInfo2, is filled in place by loadUserInfo, and is
     * replaced by UserSession.getUser() after a successful edit.
     */
    private UserInfo2 userInfo;
    private View buttonView;
    private View userOtherView;
    private View emptyView;
    private View giftRecordView;
    private View sexView, liangView;
    public ImageView liveInImage;
    private TextView ageText, starSignText;
    public TextView titleText, timeText;
    private View wealthLevelView, charmLevelView, livingView, picsView, soundNoView,
            followLineView, line4View, hasFollowView, levelTitleView;
    private MediaPlayer player;
    private SimpleDraweeView headImage;
    private CustomScrollView scrollView;
    private View soundBackView;
    private TextView fansText, followText;
    private PhotoAdapter picsAdapter;
    private XRecyclerView picsRecycler;
    public ImageView playImage, mAnimImage;
    private View mAnimView;
    private AnimationDrawable animDrawable;
    private View userMeView;
    private TextView charmNumText, levelNumText;
    private TextView userSoundText, noSoundText;
    private View topBgView, coverView;
    private SimpleDraweeView inviteImage;
    private AlphaAnimation showAnim, hideAnim;
    /**
     * True when the requested uid equals the session uid. It switches the title button, the hidden
     * controls and the voice-card prompts.
     */
    private boolean isSelf;
    private long userId, fromUid;
    /**
     * Whether playback is wanted. onPrepared only starts the clip while this is true, and
     * handleMessage keeps counting down only while it stays true.
     */
    private boolean playing;
    /**
     * Set by onPrepared and cleared only when playSound fails. It gates start, pause and stop,
     * which MediaPlayer rejects before preparation.
     */
    private boolean prepared;
    /**
     * Set only when bindData finds a voice card. The play button ignores taps while this is empty.
     */
    private String playUrl;
    private final int defaultMode = 2;
    /**
     * Copied from userInfo.tone only in loadData's refresh. A bind from the cache alone sees it
     * null and shows the no-voice prompt.
     */
    public String voiceCard;
    /**
     * Duration picked in showEditDialog and sent as the last argument of superLiveAction: 1, 3, -1
     * or 7 depending on the checkbox.
     */
    private int fengLevel;
    /**
     * Category text from the checkboxes, put in front of the typed reason. It is cleared each time
     * a dialog is built.
     */
    private String userName, reasonPrefix = "";
    public ProfileActivity activity;

    /**
     * Message 2 drives a countdown shown once per second. While playing, it shows the whole
     * seconds left and posts itself again after 1000 ms. Once playing is false, it shows the full
     * length and stops posting.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            if (player != null) {
                if (playing) {
                    // Both values are cut to whole seconds before subtracting. For example,
                    // voiceDuration 15000 ms at position 4300 ms gives 15 - 4 = 11″.
                    timeText.setText((userInfo.voiceDuration / 1000 - player.getCurrentPosition() / 1000) + "″");
                    handler.sendEmptyMessageDelayed(2, 1000);
                } else {
                    timeText.setText(userInfo.voiceDuration / 1000 + "″");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_profile);
    }

    @Override
    public boolean parseIntent(Intent intent) {
        // Without a "uid" extra the session uid is used, so the screen opens on the viewer's own
        // profile.
        userId = intent.getLongExtra("uid", UserSession.getUid());
        fromUid = intent.getLongExtra("from_uid", 0);
        isSelf = userId == UserSession.getUid();
        // The own name comes from the session, and another user's name comes from the "name"
        // extra. A missing extra becomes "" so the name is never null.
        userName = isSelf ? UserSession.getUser().name : intent.getStringExtra("name");
        if (userName == null)
            userName = "";
        // Always returns true, so the activity goes on to build its views whatever extras arrived.
        return true;
    }
    /**
     * Looks up every view, hides the sex, age and title views until bindData shows them, and
     * registers the click, long-click, scroll and item listeners. The listeners read userInfo only
     * when they fire, so loadData has already set it by then.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        playing = false;
        activity=this;
        // The right title slot shows text for the own profile and a more icon for others.
        // onClickTopRight branches on isSelf the same way.
        setTitleWithRight((String) null, isSelf ? "编辑" : R.drawable.ic_me_show_more);
        nameText = (TextView) findViewById(R.id.tv_name);

        coverView = findViewById(R.id.v_cover);
        topBgView = findViewById(R.id.v_top_bg);
        scrollView = (CustomScrollView) findViewById(R.id.sv_body);
        coverImage = (SimpleDraweeView) findViewById(R.id.iv_cover);
        followTaView = findViewById(R.id.tv_follow_ta);
        followLineView = findViewById(R.id.v_follow_line);
        roomTaView = findViewById(R.id.tv_room_ta);
        buttonView = findViewById(R.id.v_button);
        fansText = (TextView) findViewById(R.id.tv_fans_number);
        followText = (TextView) findViewById(R.id.tv_follow_number);
        headImage = (SimpleDraweeView) findViewById(R.id.iv_head);
        uidText = (TextView) findViewById(R.id.tv_me_uid);
        noteText = (TextView) findViewById(R.id.tv_me_note);
        charmNumberText = (TextView) findViewById(R.id.tv_charm_number);
        emptyView = findViewById(R.id.v_me_nothing);
        copyView = findViewById(R.id.tv_copy);
        followView = findViewById(R.id.v_is_follow);
        hasFollowView = findViewById(R.id.v_has_follow);
        messageView = findViewById(R.id.v_is_message);
        livingView = findViewById(R.id.v_is_me_living);
        line4View = findViewById(R.id.v_line_4);
        liveInImage = (ImageView) findViewById(R.id.iv_live_in);

        sexView = findViewById(R.id.v_sex);
        sexView.setVisibility(View.GONE);
        liangView = findViewById(R.id.v_me_liang);
        ageText = (TextView) findViewById(R.id.tv_age);
        ageText.setVisibility(View.GONE);
        starSignText = (TextView) findViewById(R.id.tv_star_sign);

        wealthLevelView = findViewById(R.id.v_wealth_level);
        charmLevelView = findViewById(R.id.v_charm_level);
        levelTitleView = findViewById(R.id.v_level_title);
        giftGrid = (MyGridView) findViewById(R.id.gv_gift_list);
        giftRecordView = findViewById(R.id.v_gift_record);
        inviteImage = (SimpleDraweeView) findViewById(R.id.iv_user_invite);
        charmNumText = (TextView) findViewById(R.id.tv_charm_num);
        levelNumText = (TextView) findViewById(R.id.tv_level_num);
        userSoundText = (TextView) findViewById(R.id.tv_user_sound);
        soundBackView = findViewById(R.id.v_sound_back);
        picsView = findViewById(R.id.v_pics);
        soundNoView = findViewById(R.id.v_sound_no);
        userMeView = findViewById(R.id.v_user_me);
        userOtherView = findViewById(R.id.v_user_other);
        noSoundText = (TextView) findViewById(R.id.tv_no_sound);
        picsRecycler = (XRecyclerView) findViewById(R.id.rcv_pics);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setVisibility(View.GONE);
        mAnimView = findViewById(R.id.v_m_anim);
        mAnimImage = (ImageView) findViewById(R.id.iv_m_anim);
        timeText = (TextView) findViewById(R.id.tv_m_time);
        // The iv_m_anim image must hold an AnimationDrawable, or this cast throws
        // ClassCastException when the view is built.
        animDrawable = (AnimationDrawable) mAnimImage.getDrawable();
        playImage = (ImageView) findViewById(R.id.iv_me_play);
        // A ColorDrawable of 0 is fully transparent, so tapping a gift cell shows no press
        // highlight.
        giftGrid.setSelector(new ColorDrawable(0));
        giftAdapter = new GiftAdapter2(context);
        giftGrid.setAdapter(giftAdapter);

        copyView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        roomTaView.setOnClickListener(this);
        giftRecordView.setOnClickListener(this);
        followTaView.setOnClickListener(this);
        livingView.setOnClickListener(this);
        picsRecycler.setPullRefreshEnabled(false);
        picsRecycler.setLoadingMoreEnabled(false);
        coverImage.setOnClickListener(this);
        coverView.setOnClickListener(this);
        playImage.setOnClickListener(this);

        RecyclerViewConfigurer.setup(context, picsRecycler, false, 4);

        picsAdapter = new PhotoAdapter(context);
        picsRecycler.setAdapter(picsAdapter);
        // The own profile drops the follow and room-jump controls and shows the gift-record entry
        // instead.
        if (isSelf) {
            line4View.setVisibility(View.GONE);
            followTaView.setVisibility(View.GONE);
            followLineView.setVisibility(View.GONE);
            buttonView.setVisibility(View.GONE);
            giftRecordView.setVisibility(View.VISIBLE);

        }
        scrollView.setScrollViewListener(new CustomScrollView.ScrollViewListener() {

            @Override
            public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The top bar changes only when a scroll crosses this threshold. Scrolls that stay
                // on one side of it start no animation, so fades do not repeat during a long drag.
                int threshold = DensityUtil.dp(80);
                if (oldy < threshold && y >= threshold) {
                    // Each fade is created once on its first use and reused for every later
                    // crossing.
                    if (showAnim == null) {
                        showAnim = new AlphaAnimation(0f, 1.0f);
                        showAnim.setDuration(300L);
                    }
                    topBgView.setVisibility(View.VISIBLE);
                    topBgView.startAnimation(showAnim);
                    titleText.setVisibility(View.VISIBLE);
                } else if (oldy >= threshold && y < threshold) {
                    if (hideAnim == null) {
                        hideAnim = new AlphaAnimation(1.0f, 0f);
                        hideAnim.setDuration(300L);
                    }
                    // The fade-out starts and the view is set GONE at the same time, so the title
                    // text disappears at once while the bar fades.
                    topBgView.startAnimation(hideAnim);
                    topBgView.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                }
            }
        });
        // Tapping the playing animation stops the clip and its animation first, so no sound
        // continues behind the next screen. It then opens MusicCardActivity for the own profile or
        // the viewed user's card for others.
        mAnimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playing = false;
                pauseSound();
                playImage.setImageResource(R.drawable.ic_me_sound_stop);
                if (animDrawable != null) {
                    animDrawable.stop();
                }
                if (isSelf) {
                    openActivity(MusicCardActivity.class);
                } else {
                    Navigator.openUserCard(context, userId);
                }
            }
        });
        // A long press on a photo only acts when userInfo.role is 1. After confirmation it sends
        // the tapped position as text through superAction.
        picsAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, Object object, final int position) {
                if (userInfo.role == 1) {
                    new ConfirmDialog(context, true, "删照片", "确认删除该照片消息吗？", "取消", "删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new LoadTask(context, "删除中...", true) {
                                @Override
                                public Object doInBackground() {
                                    return BlackListApi.getInstance().superAction(userInfo.uid, 0, 6, "", 0, 0, "", position + "");
                                }

                                @Override
                                public void onPostExecute(View view, Object object) {
                                    // The task's result is unboxed as a Boolean. On true, the
                                    // album entry at the same index is removed locally so the
                                    // strip matches without a reload.
                                    if ((Boolean) object) {
                                        ToastUtil.show("该照片已删除");
                                        userInfo.album.remove(position);
                                        picsAdapter.notifyDataSetChanged();
                                    }
                                }
                            };
                        }

                    }, true).show();
                }
            }
        });

        // For role 1, opens four moderation options, and the chosen index picks the action below.
        // The handler returns false, so the long click is not reported as consumed.
        nameText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (userInfo.role == 1) {
                    DialogFactory.showOptions(context, Arrays.asList("还原资料", "封号", "全平台禁言", "解除全平台禁言"), new ChoiceListener() {
                        @Override
                        public void onChoice(int index, int choice) {
                            switch (choice) {
                                case 0:
                                    // Option 0 confirms, then reloads userInfo off the UI thread
                                    // using the same steps as loadData, except voiceCard is not
                                    // updated.
                                    DialogFactory.createUserUpdateDialog(context, userInfo.uid, new ConfirmCallback() {

                                        @Override
                                        public void onConfirm() {
                                            ThreadPool.execute(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // loadUserInfo fills the existing userInfo object.
                                                    // The isFinishing check skips binding views of an
                                                    // activity that is closing.
                                                    if (profileManager.loadUserInfo(userId, userInfo)) {
                                                        if (isFinishing())
                                                            return;
                                                        try {
                                                            if (isSelf) {
                                                                UserSession.setCurrentUser(userInfo);
                                                                userInfo.saveToCache();
                                                            }
                                                            handler.post(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        bindData();
                                                                    } catch (Exception ex) {
                                                                        ex.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }).show();
                                    break;
                                case 1:
                                    // Option 1 fetches quick notices of type 1 and shows the
                                    // duration checkboxes. reasonType 2 titles the dialog and is
                                    // sent as the action code.
                                    showEditDialog(1, userInfo.uid, "请输入封账号的原因", false, "封号", 2, true);
                                    break;
                                case 2:
                                    // Option 2 uses reasonType 4, which shows the category
                                    // checkboxes and hides the quick-notice list. The duration
                                    // boxes stay hidden, so fengLevel stays at its default of 1.
                                    showEditDialog(5, userInfo.uid, "如有其它原因请填写", false, "确认", 4, false);
                                    break;
                                case 3:
                                    ThreadPool.execute(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Lifting the mute reuses superLiveAction with reasonType
                                            // 5, an empty reason and level -2.
                                            if (LiveRoomManager.getInstance().superLiveAction(userInfo.uid, 5, "", -2)) {
                                                ToastUtil.show("解除成功");
                                            }
                                            hideLoading();
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
                return false;
            }
        });
        // Builds the full image URL of every album entry so the viewer can page through all
        // photos, starting at the tapped index. An empty or missing album opens nothing.
        picsAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int index) {
                if (userInfo == null || userInfo.album == null)
                    return;
                try {
                    String[] images = null;
                    int size = userInfo.album.size();
                    if (size > 0) {
                        images = new String[size];
                        for (int i = 0; i < size; i++) {
                            images[i] = Navigator.toImageUrl(userInfo.album.get(i));
                        }
                    }
                    if (images != null) {
                        ImageLoader.showImages(context, index, images);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Opens the same screen as the animation view, but leaves any playback running.
        userSoundText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelf) {
                    openActivity(MusicCardActivity.class);
                } else {
                    Navigator.openUserCard(context, userId);
                }
            }
        });

    }

    /**
     * Shows a loading state, fetches quick-notice strings for type on a ThreadPool thread, then
     * builds and shows the dialog on the UI thread. showLevel toggles the level row, showFeng
     * toggles the duration row, display labels the confirm button and its toasts, and reasonType
     * picks the title and is sent with the action.
     */
    protected void showEditDialog(final int type, final long uid, final String hint, final boolean showLevel,
                                  final String display, final int reasonType, final boolean showFeng) {
        showLoading(null, null, false);
        // Reset before anything is shown, so choices from an earlier dialog do not leak into this
        // action.
        fengLevel = 0;
        reasonPrefix = "";
        ThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                final List<String> list = LiveRoomManager.getInstance().getQuickNotice(type);
                hideLoading();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The default duration when the dialog is built: confirming without
                        // touching a duration box sends 1.
                        fengLevel = 1;
                        final Dialog dialog = new CustomDialog(context, true, R.layout.dialog_live_super_edit);
                        // The array order fixes the level mapping in the click switch below. Index
                        // 0 sends 1, 1 sends 3, 2 sends -1 and 3 sends 7.
                        final int[] ids = new int[] { R.id.iv_feng1, R.id.iv_feng3, R.id.iv_feng_all, R.id.iv_feng7 };
                        final CheckBox[] radios = new CheckBox[4];
                        final int ids2[] = new int[] { R.id.cb_all_room1, R.id.cb_all_room2, R.id.cb_all_room3 };
                        final CheckBox radios2[] = new CheckBox[3];
                        View all = dialog.findViewById(R.id.v_all_room);
                        TextView titleText = (TextView) dialog.findViewById(R.id.tv_super_title);
                        final LinearLayout preview = (LinearLayout) dialog.findViewById(R.id.v_prompt);
                        // reasonType 1 to 3 only change the title. 4 also swaps the quick-notice
                        // list for the category boxes. Any other value keeps the layout's own
                        // title.
                        switch (reasonType) {
                            case 1:
                                titleText.setText("警告");
                                break;
                            case 2:
                                titleText.setText("封号");
                                break;
                            case 3:
                                titleText.setText("封房间");
                                break;
                            case 4:
                                titleText.setText("您对此用户全平台禁言的原因");
                                all.setVisibility(View.VISIBLE);
                                preview.setVisibility(View.GONE);
                                break;
                        }
                        // The category boxes act like radio buttons that can be cleared. Ticking
                        // one sets its prefix and clears the others, and unticking the checked one
                        // clears the prefix to "". For example, ticking the second box and typing
                        // a reason sends that category followed by the typed text.
                        for (int i = 0; i < radios2.length; i++) {
                            radios2[i] = (CheckBox) dialog.findViewById(ids2[i]);
                            radios2[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    for (int i = 0; i < radios2.length; i++) {
                                        if (view.getId() == ids2[i]) {
                                            if (radios2[i].isChecked()) {
                                                radios2[i].setChecked(true);
                                                switch (i) {
                                                    case 0:
                                                        reasonPrefix = "广告";
                                                        break;
                                                    case 1:
                                                        reasonPrefix = "色情";
                                                        break;
                                                    case 2:
                                                        reasonPrefix = "政治敏感";
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else {
                                                radios2[i].setChecked(false);
                                                reasonPrefix = "";
                                            }
                                        } else {
                                            radios2[i].setChecked(false);
                                        }
                                    }
                                }
                            });
                        }

                        // The duration boxes allow exactly one choice. Each click clears all four
                        // and then rechecks the clicked one, so clicking a box that is already
                        // checked leaves it checked.
                        for (int i = 0; i < radios.length; i++) {
                            radios[i] = (CheckBox) dialog.findViewById(ids[i]);
                            radios[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    for (int i = 0; i < radios.length; i++) {
                                        radios[i].setChecked(false);
                                        if (view.getId() == ids[i]) { //如果第i个是被选中的
                                            radios[i].setChecked(true);
                                            switch (i) {
                                                case 0:
                                                    fengLevel = 1;
                                                    break;
                                                case 1:
                                                    fengLevel = 3;
                                                    break;
                                                case 2:
                                                    fengLevel = -1;
                                                    break;
                                                case 3:
                                                    fengLevel = 7;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                }
                            });
                        }

                        dialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.cancel();
                            }
                        });
                        // The level labels work as a single choice by their selected state and
                        // text color. Only the apply handler reads that selection.
                        final TextView[] views = new TextView[]{
                                (TextView) dialog.findViewById(R.id.tv_level_0),
                                (TextView) dialog.findViewById(R.id.tv_level_1),
                                (TextView) dialog.findViewById(R.id.tv_level_2),
                        };
                        for (int i = 0; i < views.length; i++) {
                            final int selected = i;
                            views[i].setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    for (int j = 0; j < views.length; j++) {
                                        views[j].setSelected(j == selected);
                                        views[j].setTextColor(j == selected ?
                                                Color.BLACK : Color.parseColor("#999999"));
                                    }
                                }
                            });
                        }
                        final EditText input = (EditText) dialog.findViewById(R.id.et_content);
                        input.setText("");
                        input.setHint(hint);
                        dialog.findViewById(R.id.v_level).setVisibility(showLevel ? View.VISIBLE : View.GONE);
                        dialog.findViewById(R.id.v_is_feng).setVisibility(showFeng ? View.VISIBLE : View.GONE);
                        // Cleared before filling, then gets one tappable TextView per notice.
                        // Tapping a notice replaces the input text with it.
                        preview.removeAllViews();
                        if (list != null) {
                            int size = list.size();
                            if (size > 0) {
                                for (int i = 0; i < size; i++) {
                                    TextView view = new TextView(context);
                                    view.setTextColor(Color.BLACK);
                                    view.setTextSize(16);
                                    view.setText(list.get(i));
                                    view.setMaxLines(2);
                                    int dp = DensityUtil.dp(10);
                                    view.setPadding(dp, dp, dp, dp);
                                    preview.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT));
                                    // Separators go only between items, so three notices get two
                                    // 1-line dividers.
                                    if (i != size - 1) {
                                        TextView line = new TextView(context);
                                        line.setBackgroundColor(Color.parseColor("#e5e5e5"));
                                        preview.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                DensityUtil.dp(1)));
                                    }
                                    final String item = list.get(i);
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            input.setText(item);
                                        }
                                    });
                                }
                            }
                        }
                        // The keyboard opens when the dialog shows and closes on cancel. Confirm
                        // also goes through cancel, so both paths close it.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                KeyboardUtils.hideKeyboard(input);
                            }
                        });
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface arg0) {
                                KeyboardUtils.showKeyboard(input);
                            }
                        });
                        TextView applyText = (TextView) dialog.findViewById(R.id.tv_ok);
                        applyText.setText(display);
                        applyText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The text is read before the dialog is cancelled, while the input
                                // still holds the user's entry.
                                final String content = input.getText().toString();
                                if (showLevel) {
                                    // looks up the selected level; the result is not sent
                                    for (int j = 0; j < views.length && !views[j].isSelected(); j++) {
                                    }
                                }
                                dialog.cancel();
                                showLoading(null, "正在" + display + "...", false);
                                ThreadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads reasonPrefix and fengLevel as the latest clicks
                                        // left them. The sent reason is the prefix followed by the
                                        // typed text, or just the text when no category is ticked.
                                        if (LiveRoomManager.getInstance().superLiveAction(uid, reasonType, reasonPrefix + content, fengLevel)) {
                                            ToastUtil.show(display + "成功");
                                        }
                                        hideLoading();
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
     * Binds a cached profile immediately if one exists. Otherwise it creates an empty UserInfo2 to
     * be filled and binds nothing until the refresh returns. onResume also calls this when
     * ChatUtils.needRefresh is set.
     */
    @Override
    public void loadData() {
        userInfo = profileManager.getUserInfo(userId);
        if (userInfo == null) {
            userInfo = new UserInfo2();
        } else {
            bindData();
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (profileManager.loadUserInfo(userId, userInfo)) {
                    if (isFinishing())
                        return;
                    try {
                        if (isSelf) {
                            UserSession.setCurrentUser(userInfo);
                            userInfo.saveToCache();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The only place voiceCard is set, so the voice card appears
                                    // only after a network refresh.
                                    voiceCard = userInfo.tone;
                                    bindData();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Rebinds every view from userInfo and voiceCard and may run more than once. Callers run it on
     * the UI thread, directly or through handler.post.
     */
    private void bindData() {

        nameText.setText(userInfo.name);
        titleText.setText(userInfo.name);
        ImageLoader.loadImage(coverImage, userInfo.backUrl);
        // With no voice card, the own profile gets two entries into VoiceJianActivity, and other
        // profiles get a prompt that opens a chat with the user.
        if (TextUtils.isEmpty(voiceCard)) {
            userSoundText.setVisibility(View.GONE);
            soundNoView.setVisibility(View.VISIBLE);
            soundBackView.setVisibility(View.VISIBLE);
            if (isSelf) {
                noSoundText.setText("测测你的声音，触电一段缘分");
                soundNoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openActivity(VoiceJianActivity.class);
                    }
                });
                findViewById(R.id.v_sound_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openActivity(VoiceJianActivity.class);
                    }
                });
            } else {
                noSoundText.setText("TA还没有声鉴卡呢");
                soundNoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChatUtils.chatTarget = ChatUtils.lastChatTarget;
                        Navigator.openChat(context, userId, userInfo.name, userInfo.head, 0);
                    }
                });

            }
        } else {
            // Only this branch sets playUrl, so the play button stays inactive for users without a
            // card.
            playUrl = userInfo.voiceUrl;
            soundBackView.setVisibility(View.GONE);
            userSoundText.setVisibility(View.VISIBLE);
            soundNoView.setVisibility(View.GONE);
            userSoundText.setText(voiceCard);
            playImage.setImageResource(R.drawable.ic_me_sound_stop);
        }

        UiUtils.setWealthLevel(userInfo.wealthLevel, wealthLevelView);
        UiUtils.setCharmLevel(userInfo.charmLevel, charmLevelView);
        // Wealth levels below 16 hide the title badge but keep its space (INVISIBLE). From 16 up,
        // UiUtils.hideView decides using the level and gender.
        if (userInfo.wealthLevel < 16) {
            levelTitleView.setVisibility(View.INVISIBLE);
        } else {
            UiUtils.hideView(userInfo.wealthLevel, userInfo.gender, levelTitleView);
        }
        charmNumText.setText("香气Lv." + userInfo.charmLevel);
        levelNumText.setText("豪气Lv." + userInfo.wealthLevel);
        UiUtils.setSexBackground(userInfo.gender, sexView);
        sexView.setVisibility(View.VISIBLE);
        UiUtils.setAgeText(userInfo.birthday, userInfo.gender, ageText);
        starSignText.setText(userInfo.getStarSign());
        if (userInfo.album != null && userInfo.album.size() > 0) {
            picsAdapter.setData(userInfo.album);
            picsView.setVisibility(View.VISIBLE);
        } else {
            picsView.setVisibility(View.GONE);
        }
        // Counts above 10000 are shown in units of 万 with two decimals: 12345 becomes 12345 /
        // 10000.0 = 1.2345, shown as "1.23万". Exactly 10000 is shown as "10000".
        if (userInfo.fansCount > 10000) {
            fansText.setText(String.format("%.2f", userInfo.fansCount / 10000.0) + "万");
        } else {
            fansText.setText("" + userInfo.fansCount);
        }
        if (userInfo.followNum > 10000) {
            followText.setText(String.format("%.2f", userInfo.followNum / 10000.0) + "万");
        } else {
            followText.setText("" + userInfo.followNum);
        }
        ImageLoader.loadAvatar(headImage, Navigator.toImageUrl(userInfo.head));

        // A non-zero suid is shown in place of uid together with liangView. Otherwise the plain
        // uid is shown and liangView is hidden.
        if (userInfo.suid != 0) {
            uidText.setText("ID:" + userInfo.suid);
            liangView.setVisibility(View.VISIBLE);
        } else {
            liangView.setVisibility(View.GONE);
            uidText.setText("ID:" + userInfo.uid);
        }
        if (TextUtils.isEmpty(userInfo.note)) {
            noteText.setText("TA还没有介绍一下自己呢");
            noteText.setTextColor(Color.parseColor("#BBBBBB"));
        } else {
            noteText.setText(userInfo.note);
        }

        charmNumberText.setText("收到的礼物（香气值：" + userInfo.charm + "）");
        // The first bind with gifts captures the list. Later binds reuse the captured list even
        // after userInfo is replaced.
        if (giftList == null) {
            if (userInfo.giftList != null && userInfo.giftList.size() > 0) {
                giftList = userInfo.giftList;
                emptyView.setVisibility(View.GONE);
                giftAdapter.setData(userInfo.giftList);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (giftList.size() > 0) {
                emptyView.setVisibility(View.GONE);
                giftAdapter.setData(giftList);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        // Only other users' profiles get follow buttons. followState 1 or below shows the follow
        // button, and above 1 (2 or 3 as set in onClickFollow) shows the followed state.
        if (!isSelf) {
            followView.setVisibility(userInfo.followState <= 1 ? View.VISIBLE : View.GONE);
            hasFollowView.setVisibility(userInfo.followState > 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Offers two choices. Choice 0 opens the report dialog for userInfo.uid, and any other choice
     * asks for confirmation before blacklisting.
     */
    public void showReportDialog() {
        DialogFactory.createSelectListDialog(context, Arrays.asList("举报", "拉黑"), new ChoiceListener() {
            @Override
            public void onChoice(int index, int choice) {
                if (choice == 0) {
                    DialogFactory.showRequestDialog(context, userInfo.uid);
                } else {
                    new ConfirmDialog(context, true, null, "确认将此人拉黑？", "取消", "确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            new LoadTask(context, "正在提交拉黑，请稍候...") {

                                @Override
                                public Object doInBackground() {
                                    return BlackListApi.getInstance().setBlack(userId, true);
                                }

                                @Override
                                public void onPostExecute(View view, Object object) {
                                    // After a successful blacklist, the chat session with this
                                    // user is removed and the message listeners are told, so chat
                                    // lists drop the conversation.
                                    if ((boolean) object) {
                                        ToastUtil.show("已添加至黑名单");
                                        ChatSessionManager.getInstance().removeSession(userId);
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
            }
        }, true).show();
    }

    @Override
    public void onClickTopRight(View view) {
        if (isSelf) {
            // Request code 2 matches the check in onActivityResult, which rebinds from the session
            // user.
            startActivityForResult(new Intent(context, ProfileEditActivity.class), 2);
        } else {
            showReportDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The global flag is consumed once: loadData only queues the refresh and returns, then the
        // flag is cleared so later resumes skip it.
        if (ChatUtils.needRefresh) {
            loadData();
            ChatUtils.needRefresh = false;
        }
        // A background URL held in UserDataManager overrides the cover on every resume, so a cover
        // just changed through UpdateBgActivity shows without a reload.
        if(!TextUtils.isEmpty(UserDataManager.getInstance().backUrl)){
            ImageLoader.loadImage(coverImage, UserDataManager.getInstance().backUrl);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the screen untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 2) {
            // Rebinds from the session user. voiceCard keeps its earlier value because only
            // loadData sets it.
            userInfo = UserSession.getUser();
            bindData();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Asks which room the user is in. A room_uid of 0 means none, the current room gives a
            // toast, and any other room is opened. The literal 1 passed to Toast.makeText equals
            // Toast.LENGTH_LONG.
            case R.id.tv_follow_ta:
                showLoading("准备进入中...");

                new LoadTask(context) {

                    @Override
                    public Object doInBackground() {
                        return profileManager.getRoom(userInfo.uid);
                    }

                    @Override
                    public void onPostExecute(View view, Object object) {
                        hideLoading();
                        GoldCovertInfo covertInfo = (GoldCovertInfo) object;
                        if (covertInfo.room_uid != 0) {
                            if (covertInfo.room_uid == LiveRoomManager.getInstance().roomId) {
                                Toast.makeText(context, "您已在当前直播间", 1).show();
                            } else {
                                Navigator.openLiveRoom(context, covertInfo.room_uid, 1);
                            }
                        } else {
                            ToastUtil.show("对方不在房间内");
                        }
                    }
                };


                break;
            case R.id.tv_room_ta:
                // Treats the viewed user's uid as a room id and compares it with the room the
                // viewer is already in.
                if (userInfo.uid == LiveRoomManager.getInstance().roomId) {
                    Toast.makeText(context, "您已在当前直播间", 1).show();
                } else {
                    Navigator.openLiveRoom(context, userInfo.uid, 1);
                }
                break;
            case R.id.tv_copy:
                KeyboardUtils.copyText(context, userInfo.uid + "", true);
                break;
            case R.id.v_is_message:
                Navigator.openChat(context, userId, userInfo.name, userInfo.head, 0);
                break;
            case R.id.v_gift_record:
                WebPageLauncher.getInstance().openUrlWithTitle(context, ServerApi.buildH5Url("app/butterfly_h5/gift_record.html"), "礼物记录");
                break;
            // playing is set before playSound, so onPrepared starts the clip once it loads. If
            // playSound left no player, the flag is cleared and no countdown or animation starts.
            case R.id.iv_me_play:
                if (!TextUtils.isEmpty(playUrl)) {
                    if (playing) {
                        playing = false;
                        pauseSound();
                        playImage.setImageResource(R.drawable.ic_me_sound_stop);
                    } else {
                        playing = true;
                        playSound(playUrl);
                        if (player == null) {
                            playing = false;
                            break;
                        }
                        // Starts the handleMessage countdown, which keeps posting itself each
                        // second while playing stays true.
                        handler.sendEmptyMessage(2);
                        animDrawable.start();
                        playImage.setImageResource(R.drawable.ic_me_sound_play);
                    }
                }
                break;
            // Only the own profile can open the background editor. Taps on other profiles do
            // nothing.
            case R.id.v_cover:
                if (isSelf) {
                    openActivity(UpdateBgActivity.class);
                }
                break;
            case R.id.v_is_me_living:
                // Checks off the UI thread whether the user is still live. If not, the living
                // badge is hidden so it is not tapped again.
                new LoadTask(context, false) {
                    @Override
                    public Object doInBackground() {
                        return NameplateManager.getInstance().isOnline(userId);
                    }

                    @Override
                    public void onPostExecute(View v, Object object) {
                        if ((Boolean) object) {
                            Navigator.openLiveRoom(context, userId, 1);
                        } else {
                            ToastUtil.show("该直播已结束");
                            livingView.setVisibility(View.GONE);
                        }
                    }
                };
                break;

        }
    }

    /**
     * Opens the avatar alone in the image viewer at index 0. It does nothing when there is no
     * profile or head.
     */
    public void onClickHead(View view) {
        if (userInfo == null || userInfo.head == null)
            return;
        try {
            String[] images = new String[] { Navigator.toImageUrl(userInfo.head) };
            ImageLoader.showImages(context, 0, images);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocked with a toast when blackState is 1. Otherwise isFollow is true for followState 1 or
     * below, and Navigator.followUser gets one callback that marks the user followed and one that
     * marks them unfollowed.
     */
    public void onClickFollow(View view) {
        if (userInfo.blackState == 1) {
            ToastUtil.show("对方拒收您的消息");
            return;
        }
        boolean isFollow = userInfo.followState <= 1;
        Navigator.followUser(context, userInfo.uid, isFollow, new Runnable() {
            @Override
            public void run() {
                // Records 3 when BlackListApi reports a mutual follow, otherwise 2. Both values
                // are above 1, so bindData keeps showing the followed state.
                userInfo.followState = BlackListApi.getInstance().isMutual ? 3 : 2;
                followView.setVisibility(View.GONE);
                hasFollowView.setVisibility(View.VISIBLE);
            }
        }, new Runnable() {
            @Override
            public void run() {
                userInfo.followState = 1;
                followView.setVisibility(View.VISIBLE);
                hasFollowView.setVisibility(View.GONE);
            }
        }, false);
    }

    /**
     * Callback passed to DialogFactory.createUserUpdateDialog. Its onConfirm starts the profile
     * reload in the role 1 menu.
     */
    public interface ConfirmCallback {

        void onConfirm();
    }

    @Override
    public void reload() {}

    /**
     * Stops only a prepared player, since MediaPlayer rejects stop before preparation. It then
     * resets, releases and clears the reference before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (player != null) {
            if (prepared) {
                player.stop();
            }
            player.reset();
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Creates and prepares a player only when none exists, and later calls reuse it, so the url
     * matters only on the first call. The first tap loads asynchronously and onPrepared starts the
     * clip. After a pause, a tap resumes through the prepared branch below.
     */
    public void playSound(String url) {
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        playing = false;
                        playImage.setImageResource(R.drawable.ic_me_sound_stop);
                        mAnimView.setVisibility(View.GONE);
                        userSoundText.setVisibility(View.VISIBLE);
                        if (animDrawable != null) {
                            animDrawable.stop();
                        }
                        // A source that failed to load ends here too; the next tap loads it again.
                        if (!prepared) {
                            player.release();
                            player = null;
                        }
                    }
                });
                // The clip is prepared off the UI thread and starts once ready, unless paused
                // meanwhile.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        prepared = true;
                        if (playing) {
                            mediaPlayer.start();
                        }
                    }
                });
                if (player.isPlaying())
                    player.stop();
                player.reset();
                player.setDataSource(url);
                // Plays at half volume on both channels.
                player.setVolume((float) 0.5, (float) 0.5);
                player.prepareAsync();
            }
            // True only for a player left from an earlier tap, which resumes from where pauseSound
            // stopped it.
            if (prepared)
                player.start();
            mAnimView.setVisibility(View.VISIBLE);
            userSoundText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            if (player != null) {
                player.release();
                player = null;
            }
            prepared = false;
        }
    }

    /**
     * Pauses only a prepared player. If the clip is still loading, the caller has already cleared
     * playing, so onPrepared will not start it. The voice text comes back either way.
     */
    public void pauseSound() {
        if (player != null) {
            if (prepared) {
                player.pause();
            }
            mAnimView.setVisibility(View.GONE);
            userSoundText.setVisibility(View.VISIBLE);
        }
    }
}
