/*
 * Runs a voice live room screen: a three-page ViewPager (rank list, live view, online users) under
 * a header, a chat input panel with an emoticon and gift keyboard, a share dialog, and two timed
 * full-screen particle animations. onCreate sets the layout and resets static room state,
 * parseIntent reads the anchor uid, initView builds the pager and header and registers listeners
 * on the LiveRoomManager singleton, and initData inflates the animation containers. Room data then
 * arrives through callbacks such as onRoomLoaded, onShareInfo and onMessageAction. roomManager is
 * the shared hub: this class writes its roomId and listener slots, and calls its other listeners
 * to notify the rest of the room. Chat events leave through chatListener with action codes 0 to 3.
 */
package com.qk.durian.module.live.room;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.MyApplication;
import com.qk.durian.R;
import com.qk.durian.gson.BoxClassInfo;
import com.qk.durian.main.MainActivity;
import com.qk.durian.service.TcpService;
import com.qk.durian.view.LiveVolumView;
import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppConfig2;
import unnamed.BaseFragment;
import unnamed.ChoiceListener;
import unnamed.CodecUtils;
import unnamed.ConfirmDialog;
import unnamed.DensityUtil;
import unnamed.DialogFactory;
import unnamed.EmotionPanel;
import unnamed.FloatPositionListener;
import unnamed.FragmentListAdapter;
import unnamed.GiftDialog;
import unnamed.GiftEffectController;
import unnamed.ImageLoader;
import unnamed.KeyboardUtils;
import unnamed.ChatUtils;
import unnamed.LoginChecker;
import unnamed.LiveRankFragment;
import unnamed.LiveRoomInfo;
import unnamed.LiveRoomManager;
import unnamed.MicController;
import unnamed.Navigator;
import unnamed.OnlineUserFragment;
import unnamed.OrderResult;
import unnamed.PermissionUtil;
import unnamed.PrefUtils;
import unnamed.QqShare;
import unnamed.ServerApi;
import unnamed.ChatMessage2;
import unnamed.CustomDialog;
import unnamed.ShareUtils;
import unnamed.SnowView;
import unnamed.StarView;
import unnamed.ThreadPool;
import unnamed.ToastUtil;
import unnamed.UiUtils;
import unnamed.UserSession;
import unnamed.VerticalLiveFragment;
import unnamed.WeiboShare;

/**
 * Implements TitleBackListener so that LiveModeView can send its back action to onBackClick, which
 * reuses the close-button logic.
 */
public class LiveRoomActivity extends MyActivity implements LiveModeView.TitleBackListener {

    /**
     * Process-wide singleton. The roomId written here is read back by onPageReset and by the
     * one-time tip check in initView.
     */
    private LiveRoomManager roomManager = LiveRoomManager.getInstance();
    /**
     * Static, so it outlives any one instance. It is cleared to an empty string in onCreate,
     * leaveRoom and onDestroy.
     */
    public static String roomKey;
    /**
     * Static flag that onCreate resets to false each time a room screen is created.
     */
    public static boolean inRoom;

    private ImageView loadingImage;
    private ViewPager pager;
    private List<BaseFragment> pageFragments;
    private FragmentListAdapter pagerAdapter;

    private View roomBgView;
    /**
     * Static and assigned from outside this class. Every use here checks it for null, and the
     * lifecycle forwards also require its roomLoaded flag.
     */
    public static LiveModeView modeView;
    private TextView titleView;
    private View moreView;
    private TextView roomUidView;
    private View allPersonsView;
    private TextView userNumView;
    private View shareView;

    private View anchorBusyView;
    private View switchLiveView;
    /**
     * Mirrors the pager position: 0 is the rank list, 1 the live view, 2 the online users.
     * onPageSelected keeps it in step, and so does each programmatic setCurrentItem.
     * onCloseClicked reads it to choose between leaving the room and returning to page 1.
     */
    private int currentPage;

    private SimpleDraweeView headView;
    private SimpleDraweeView inviteView;
    private SimpleDraweeView bgImage;
    private SimpleDraweeView pbgOneImage;
    private SimpleDraweeView pbgFourImage;
    private SimpleDraweeView pbgThreeImage;
    private ViewStub leadStub;

    /**
     * True when roomInfo.pkScore is 1. It is set in onRoomLoaded, and in onItemSelected only while
     * roomInfo is loaded.
     */
    private boolean isPeiban;
    public View peibanView;
    /**
     * Last count delivered by the CountListener. It is reported back through
     * roomManager.intListener after a share succeeds.
     */
    private int currentMode;

    private LiveVolumView anchorVolume;

    /**
     * Taken from the intent extra "uid" and replaced by UserListener.onUser when the room switches
     * to another anchor in place.
     */
    public long anchorUid;
    public boolean isSelfRoom;

    /**
     * Null until onRoomLoaded delivers it, so chat, settings, share and hide paths all check it
     * before use.
     */
    private LiveRoomInfo roomInfo;

    protected GiftDialog giftDialog;
    protected CustomDialog shareDialog;
    public ChatActionListener chatListener;

    protected EditText chatInput;
    protected EmotionPanel emoticonKeyboard;
    protected View emoticonSwitch;
    protected View emoticonPanel;
    protected View chatBase;
    protected boolean emoticonShown;
    /**
     * chatPanelShown gates the keyboard layout listener and hideChatPanel. emoticonShown tells
     * that listener that a keyboard drop was caused by opening the emoticon panel.
     */
    protected boolean chatPanelShown;

    /**
     * Per-uid cache of the last non-zero mic volume, or -2 once that value has been reused for one
     * silent reading. It is recreated in initHeader and again in each onRoomLoaded, so readings
     * never carry over between rooms.
     */
    protected Map<Long, Integer> userVolumeMap;
    private GiftEffectController roomController;

    //雪花飘落容器
    private ViewStub snowStub;
    private View snowRoot;
    private LinearLayout snowContent;
    private SnowView snowView;
    /**
     * The snow and ball ticks use distinct message codes, so each can be removed or re-posted
     * without touching the other.
     */
    private final int snowMsgWhat = 7;
    /**
     * Holds the last scheduled stop task, so that a new start can cancel it before scheduling its
     * own.
     */
    private Runnable snowStop;

    //台球
    private LinearLayout ballContent;
    private StarView ballView;
    private final int ballMsgWhat = 8;

    /**
     * A positive value makes exitAnimation slide in from the right instead of sliding out to the
     * right.
     */
    public long previousRoomId;
    public Handler liveHandler;

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // An exception from a tick is printed and dropped, and because the re-post comes after
            // the add, a failing add also ends that animation's tick chain.
            try {
                switch (msg.what) {
                    case snowMsgWhat:
                        if (snowView != null) {
                            snowView.addFlakes(20);
                            if (snowView.isRunning()) {
                                messageHandler.sendEmptyMessageDelayed(snowMsgWhat, 200);
                            }
                        }
                        break;
                    case ballMsgWhat:
                        if (ballView != null) {
                            ballView.addStars(6);
                            if (ballView.isRunning()) {
                                messageHandler.sendEmptyMessageDelayed(ballMsgWhat, 200);
                            }
                        }
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title bar is disabled and the status bar made transparent before the content layout
        // is set.
        super.onCreate(savedInstanceState);
        setTitleBarEnabled(false);
        UiUtils.setTransparentStatusBar((Activity) this);
        UiUtils.keepScreenOn(this);

        // Starts the socket service each time the room screen is created.
        TcpService.start(this);
        setContentLayout(R.layout.activity_live_room);

        // Resets static state that a previous room instance could have left behind, because these
        // fields are shared across instances.
        roomKey="";
        KeyboardUtils.lastMicState = 0;
        inRoom = false;
    }

    @Override
    public boolean parseIntent(Intent intent) {
        anchorUid = intent.getLongExtra("uid", 0);
        if (anchorUid == 0) {
            exitRoom("主播id错误");
            return false;
        }
        roomManager.roomId = anchorUid;
        isSelfRoom = anchorUid == UserSession.getUid();
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void initView() {
        roomController = new GiftEffectController(activity);
        KeyboardUtils.chatVisible = false;

        loadingImage = (ImageView) findViewById(R.id.iv_loading);

        roomBgView = findViewById(R.id.v_room_bg);

        pager = (ViewPager) findViewById(R.id.vp_live_room);
        leadStub=(ViewStub)findViewById(R.id.v_live_lead);
        peibanView = findViewById(R.id.v_peiban);
        snowStub=(ViewStub)findViewById(R.id.vs_snowflake);
        anchorBusyView = findViewById(R.id.v_anchor_busy);
        inviteView = (SimpleDraweeView) findViewById(R.id.iv_invite);
        switchLiveView = findViewById(R.id.v_switch_live);
        bgImage = (SimpleDraweeView) findViewById(R.id.iv_bg);
        pbgOneImage = (SimpleDraweeView) findViewById(R.id.iv_pbg_one);
        pbgFourImage = (SimpleDraweeView) findViewById(R.id.iv_pbg_four);
        pbgThreeImage = (SimpleDraweeView) findViewById(R.id.iv_pbg_three);

        initHeader();
        pageFragments = new ArrayList<>();

        pageFragments.add(LiveRankFragment.newInstance(anchorUid));
        pageFragments.add(VerticalLiveFragment.newInstance(anchorUid));
        pageFragments.add(new OnlineUserFragment());
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), pageFragments);
        pager.setAdapter(pagerAdapter);
        // The page-change listener is attached only after this call, so currentPage is set by hand
        // to match the starting page.
        pager.setCurrentItem(1);
        currentPage = 1;
        // When the room is flagged with pageIndex 1, a hide request only shows a toast saying
        // staff may not send text chat; otherwise the pager returns to the live page.
        roomManager.setHideListener(new LiveRoomManager.HideListener() {
            @Override
            public void onHide() {
                if (roomInfo != null && roomInfo.pageIndex == 1) {
                    ToastUtil.show("官方人员禁止发送文字聊天");
                } else {
                    pager.setCurrentItem(1);
                    currentPage = 1;
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Switches anchors without recreating the screen: it shows the loading image, hides the
        // companion view, updates the uid, roomId and isSelfRoom, and drops shareDialog so that
        // the next share rebuilds the URL and text for the new anchor. The uid is then forwarded
        // to roomListener.
        roomManager.setUserListener(new LiveRoomManager.UserListener() {
            @Override
            public void onUser(long uid) {
                loadingImage.setVisibility(View.VISIBLE);
                peibanView.setVisibility(View.GONE);
                anchorUid = uid;
                roomManager.roomId = anchorUid;
                isSelfRoom = anchorUid == UserSession.getUid();
                shareDialog = null;
                if (roomManager.roomListener != null) {
                    roomManager.roomListener.onRoom(uid);
                }
            }
        });
        // Each count change opens the share dialog and stores the count for the success report
        // sent after a share.
        roomManager.setCountListener(new LiveRoomManager.CountListener() {
            @Override
            public void onCountChanged(int count) {
                currentMode = count;
                showShareDialog();
            }
        });
        roomManager.setMessageListener(new LiveRoomManager.MessageListener() {
            @Override
            public void onMessage(long type, String str) {
                // Room messages go to the chat listener as action 3, with the message type in the
                // serial slot.
                if (chatListener != null) {
                    chatListener.onChatAction(3, type, str);
                }
            }

            @Override
            public void onText(String name) {
                if (roomInfo != null && roomInfo.pageIndex == 1) {
                    ToastUtil.show("官方人员禁止发送文字聊天");
                } else {
                    // Puts an "@name " mention in front of any text already typed, then moves the
                    // cursor to the end. Example: name "Ann" and existing text "hi" give "@Ann
                    // hi".
                    chatInput.setText("@" + name + " " + chatInput.getText().toString());
                    chatInput.setSelection(chatInput.length());
                    showChatPanel();
                }
            }
        });
        initChatPanel();
        // The switch tip appears only in someone else's room and is marked shown at once, so it
        // never reappears, even if the user does not tap it.
        if (!AppConfig2.isTipShown()&&roomManager.roomId != UserSession.getUid()) {
            switchLiveView.setVisibility(View.VISIBLE);
            AppConfig2.markTipShown();
            switchLiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchLiveView.setVisibility(View.GONE);
                }
            });
        }
    }

    protected void initChatPanel() {
        chatBase = findViewById(R.id.v_chat_base);
        findViewById(R.id.v_chat_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the keyboard up, the first tap only closes it; the layout listener then
                // sees the height drop and hides the panel. With the keyboard already closed, the
                // panel is hidden directly.
                if (KeyboardUtils.isKeyboardShowing(activity, chatInput)) {
                    KeyboardUtils.hideKeyboard(chatInput);
                } else {
                    hideChatPanel();
                }
            }
        });
        // The empty handler consumes taps on the bottom strip, so they do not reach the pages
        // under the panel.
        findViewById(R.id.v_chat_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截点击事件，防止点击到下面页面上
            }
        });
        // Runs only while the panel is up or a keyboard height is still remembered. Keyboard
        // height is the real screen height minus the bottom of the visible frame. A drop in that
        // height with the emoticon panel closed means the user dismissed the keyboard, so the
        // panel is hidden; otherwise chatBase is scrolled so that its bottom sits on the
        // keyboard's top. Example: screen 1920 and visible bottom 1120 give 800; a panel bottom at
        // 1900 scrolls by 780.
        chatBase.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastKeyboardHeight;

            @Override
            public void onGlobalLayout() {
                if (chatPanelShown || lastKeyboardHeight > 0) {
                    Rect r = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    int keyboardHeight = DensityUtil.getRealScreenHeight(activity) - r.bottom;
                    // The result is clamped at 0 in case the visible frame reaches below the real
                    // screen height.
                    if (keyboardHeight < 0)
                        keyboardHeight = 0;

                    //用户收起键盘时隐藏聊天面板
                    if (keyboardHeight < lastKeyboardHeight && !emoticonShown) {
                        hideChatPanel();
                    } else {
                        //解决已经显示键盘时软键盘弹出看不到输出框问题
                        //将base面板滚动高度与键盘同
                        int[] location = new int[2];
                        chatBase.getLocationInWindow(location);
                        int viewBottomHeight = location[1] + chatBase.getHeight();
                        int keyboardTopHeight = r.bottom;
                        int scrollHeight = viewBottomHeight - keyboardTopHeight;

                        chatBase.scrollTo(0, scrollHeight);
                    }
                    // Stored after either branch, so the next layout pass compares against this
                    // height.
                    lastKeyboardHeight = keyboardHeight;
                }
            }
        });

        chatInput = (EditText) findViewById(R.id.et_chat);
        chatInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key events are reported as handled; every other editor action falls
                // through to default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        chatInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击输入框隐藏表情键盘，显示软键盘
                if (emoticonShown) {
                    emoticonShown = false;
                    emoticonPanel.setVisibility(View.GONE);
                }
                KeyboardUtils.showKeyboard(chatInput);
            }
        });

        emoticonSwitch = chatBase.findViewById(R.id.v_emoticon_switch);
        emoticonPanel = chatBase.findViewById(R.id.v_emoticon);
        emoticonPanel.setVisibility(View.GONE);
        // Below KitKat the emoticon switch is hidden and the panel can never be opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            emoticonSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // emoticonShown becomes true before the keyboard is hidden, so the layout
                    // listener takes its scroll branch instead of closing the panel. The panel
                    // appears 100 ms after the keyboard is asked to hide.
                    emoticonShown = !emoticonShown;
                    if (emoticonShown) {
                        emoticonSwitch.setBackgroundResource(R.drawable.btn_live_chat_edit);
                        KeyboardUtils.hideKeyboard(chatInput);
                        emoticonPanel.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                emoticonPanel.setVisibility(View.VISIBLE);
                            }
                        }, 100);
                    } else {
                        emoticonSwitch.setBackgroundResource(R.drawable.btn_live_chat_emoticon);
                        emoticonPanel.setVisibility(View.GONE);
                        KeyboardUtils.showKeyboard(chatInput);
                    }

                }
            });
        } else {
            emoticonSwitch.setVisibility(View.GONE);
        }
        chatBase.findViewById(R.id.v_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending requires a login, and the isFollowed flag on roomInfo blocks it with a
                // platform-wide mute toast.
                if (LoginChecker.checkLogin(activity, true)) {
                    if (roomInfo != null && roomInfo.isFollowed) {
                        ToastUtil.show("你已被全平台禁言");
                        return;
                    }
                    if (chatInput.length() > 0) {
                        // Trims first, then removes newlines: "  \n " becomes empty and shows the
                        // blank-message toast, while "a\nb" is sent as "ab" with action 2. The
                        // input is cleared in both cases.
                        String msg = chatInput.getText().toString().trim().replace("\n", "");
                        if (msg.length() == 0) {
                            ToastUtil.show("不能发送空白消息");
                        } else if (chatListener != null) {
                            chatListener.onChatAction(2, 0, msg);
                        }
                        chatInput.setText("");
                        if (KeyboardUtils.isKeyboardShowing(activity, chatInput)) {
                            KeyboardUtils.hideKeyboard(chatInput);
                        } else {
                            hideChatPanel();
                        }
                    }
                }
            }
        });

        // Built only once per activity instance, against chatBase, so later calls to initChatPanel
        // keep the same keyboard.
        if (emoticonKeyboard == null) {
            emoticonKeyboard = new EmotionPanel(activity, new EmotionPanel.SelectionListener() {
                @Override
                public void onGiftSelected(BoxClassInfo gift) {
                    if (chatListener != null) {
                        // A gift pick goes to the chat listener as action 1, with the gift id in
                        // the serial slot.
                        chatListener.onChatAction(1, gift.id, "");
                    }
                    // The first time gift id 6 is picked, a help dialog opens and the "GameFirst"
                    // preference is written, so it never opens again.
                    if (gift.id == 6 && TextUtils.isEmpty(PrefUtils.getString("GameFirst", ""))) {
                        PrefUtils.putString("GameFirst", "GameFirst");
                        new ConfirmDialog(activity, false, "如何开球？", "需点击头像上的台球图标，才可向\n其他小伙伴展示你的台球数字哦~"
                                , "我知道了").show();
                    }
                }

                @Override
                public void onEmoticonSelected(String key) {
                    if (TextUtils.isEmpty(key)) {
                        return;
                    }
                    // Deletion works backward from the selection start: two characters go when the
                    // character before the cursor passes isValidChar, otherwise one. Example: with
                    // the cursor at 5, a valid char at 4 removes 3 to 5. Any other key is inserted
                    // at the cursor.
                    int idx = chatInput.getSelectionStart();
                    if (key.equals("删除")) {
                        if (idx > 0) {
                            if (idx > 1 && emoticonKeyboard.isValidChar(chatInput.getText().charAt(idx - 1))) {
                                chatInput.getText().delete(idx - 2, idx);
                            } else {
                                chatInput.getText().delete(idx - 1, idx);
                            }
                        }
                    } else {
                        chatInput.getText().insert(idx, key);
                    }
                }
            }, chatBase);
            emoticonKeyboard.setupPagers();
        }

    }

    protected void showChatPanel() {
        // Posted through the activity's handler, so it runs after the current event.
        // chatPanelShown is set before the keyboard opens, so the layout listener tracks the
        // keyboard it raises. Action 0 tells the chat listener that the panel state changed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (chatBase != null) {
                    chatPanelShown = true;
                    KeyboardUtils.showKeyboard(chatInput);
                    chatBase.setVisibility(View.VISIBLE);
                    if (chatListener != null) {
                        chatListener.onChatAction(0, 0, "");
                    }
                }
            }
        });
    }

    protected void hideChatPanel() {
        // Does nothing unless the panel is shown, so the layout listener, the hide tap and the
        // send button can all call it safely. Action 0 is sent on both show and hide, so it marks
        // a change and not the new state.
        if (chatPanelShown) {
            chatBase.setVisibility(View.GONE);
            emoticonPanel.setVisibility(View.GONE);
            emoticonSwitch.setBackgroundResource(R.drawable.btn_live_chat_emoticon);
            emoticonShown = false;
            chatPanelShown = false;
            if (chatListener != null) {
                chatListener.onChatAction(0, 0, "");
            }
        }
    }

    private void initHeader() {
        // The volume cache is created here because the header holds the anchor's volume view.
        userVolumeMap = new HashMap<>();

        // 顶部标题栏
        titleView = (TextView) findViewById(R.id.tv_title);
        moreView = findViewById(R.id.v_st_more);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Room settings: the owner and the room managers.
                if (roomInfo != null && (roomManager.isSelfRoom() || roomManager.isManager())) {
                    startActivity(new Intent(activity, com.qk.durian.module.live.LiveRoomSettingActivity.class).putExtra("type", roomInfo.roomType + "")
                            .putExtra("tagId", roomInfo.clipCount).putExtra("mode", KeyboardUtils.liveMode));
                } else {
                    ToastUtil.show("只有房主或管理员可以设置房间");
                }
            }
        });
        roomUidView = (TextView) findViewById(R.id.tv_room_uid);
        allPersonsView = findViewById(R.id.v_all_persons);
        userNumView = (TextView) findViewById(R.id.tv_user_num);
        shareView = findViewById(R.id.iv_live_share);
        headView = (SimpleDraweeView) findViewById(R.id.iv_head);
        anchorVolume = (LiveVolumView) findViewById(R.id.v_anchor_volum);
        anchorVolume.setVolumeRange(44, 60);


        // Jumps to the online-users page and syncs currentPage by hand.
        allPersonsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(2);
                currentPage = 2;
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        // Both share buttons open the same cached dialog.
        findViewById(R.id.iv_live_share1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
        // Leaving the room from the second head view is delegated to whatever exitListener the
        // manager holds.
        findViewById(R.id.iv_head1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomManager.exitListener != null) {
                    roomManager.exitListener.onExit();
                }
            }
        });
    }

    protected void updateVolumeView(LiveVolumView view, long uid) {
        // Reads the live mic volume for uid. A positive value is cached. A zero reading with a
        // positive cached value reuses that value once and marks the entry -2, so one silent
        // sample does not stop the wave; the next zero finds -2 and resets it to 0. Example:
        // readings 30, 0, 0 give wave on, on, off.
        int volume = 0;
        if (uid > 0) {
            volume = MicController.getVolume(uid);
            if (volume > 0) {
                //缓存最后一次volume不为零的值
                userVolumeMap.put(uid, volume);
            } else if (userVolumeMap.containsKey(uid)) {
                //无声音时再沿用一次缓存的volume值
                try {
                    // Unboxing and any map error are caught and printed, which leaves volume at 0.
                    int newVolume = userVolumeMap.get(uid);
                    if (newVolume > 0) {
                        volume = newVolume;
                        userVolumeMap.put(uid, -2);
                    } else {
                        volume = 0;
                        userVolumeMap.put(uid, 0);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // For the logged-in user the counter rises on every call, sound or not. On the 21st call
        // it wraps to 0 and clears selfSpeaking, and a positive volume in that same call sets it
        // back to 1.
        if (uid == UserSession.getUid()) {
            KeyboardUtils.volumeTicks++;
            if (KeyboardUtils.volumeTicks > 20) {//连续20次未检测到声音
                KeyboardUtils.volumeTicks = 0;
                ChatUtils.selfSpeaking = 0;
            }
            if (volume > 0) {
                ChatUtils.selfSpeaking = 1;
            }
        }
        if (volume > 0) {
            view.startWave();
        } else {
            view.stopWave();
        }
    }

    /**
     * A uid of 0 shows a "nothing to report" toast. Otherwise the chosen reason index plus one, 1
     * to 4, is sent as a type-5 seat request on a pool thread. The superclass hideLoading is
     * called directly, skipping this class's override and its loading image.
     */
    protected void onClickReport(final long uid) {
        if (uid == 0) {
            ToastUtil.show("无举报对象");
        } else {
            DialogFactory.showOptions(activity, Arrays.asList("色情内容", "政治敏感", "节目质量差", "广告"), new ChoiceListener() {
                @Override
                public void onChoice(int code, final int which) {
                    showLoading(null, "正在举报...", false);
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (LiveRoomActivity.this.roomManager.sendSeatRequest(uid, 5, which + 1, 0)) {
                                ToastUtil.show("举报成功");
                            }
                            LiveRoomActivity.super.hideLoading();
                        }
                    });
                }
            });
        }
    }


    /**
     * 显示全屏雪花动画，10秒后结束
     */
    private void startSnowflakes() {
        // Before initData snowView is null. The message is still sent, but the handler checks
        // for null and stops.
        if (snowView != null) {
            snowContent.setVisibility(View.VISIBLE);
            snowView.restart();
        }
        // Clears the pending tick and the previous stop task, so a repeated call restarts the 10 s
        // window instead of stacking ticks.
        messageHandler.removeMessages(snowMsgWhat);
        messageHandler.removeCallbacks(snowStop);
        messageHandler.sendEmptyMessage(snowMsgWhat);
        messageHandler.postDelayed(snowStop = new Runnable() {
            @Override
            public void run() {
                if (snowView != null) {
                    snowContent.setVisibility(View.GONE);
                    snowView.stop();
                }
            }
        }, 10000);
    }


    /**
     * 显示台球动画
     */
    public void showBallAnimation() {
        // Needs initData to have run, because ballContent and ballView are used without
        // checks.
        ballContent.setVisibility(View.VISIBLE);
        ballContent.clearAnimation();
        ballView.restart();
        // Starts the ball tick chain. A fresh Handler then waits 10 s, plays anim_live_dan, and
        // when that animation ends hides the container and stops the view, which ends the chain.
        messageHandler.sendEmptyMessage(ballMsgWhat);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ballView != null) {
                    final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_live_dan);
                    ballContent.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ballContent.clearAnimation();
                            ballContent.setVisibility(View.GONE);
                            ballView.stop();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });


                }
            }
        }, 10000);
    }

    /**
     * 关闭直播间
     */
    private void onCloseClicked() {
        // On the live page, closing is refused with a toast while LiveModeView.lastSeatIndex is 1.
        // From any other page, close only returns to the live page.
        if (currentPage == 1) {
            if (LiveModeView.lastSeatIndex==1) {
                ToastUtil.show("请先开球哦~");
            }else {
                backToMain();
            }
        } else {
            pager.setCurrentItem(1);
            currentPage = 1;
        }
    }

    protected void backToMain() {
        // REORDER_TO_FRONT brings an existing main screen forward instead of stacking a new one.
        // This activity is not finished here.
        MyApplication.leaveLiveRoom();
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    @Override
    public void initData() {
        // A ViewStub can be inflated only once, so snowRoot guards the inflate and the view setup
        // for repeated initData calls.
        loadingImage.setVisibility(View.VISIBLE);
        if (snowRoot == null) {
            snowRoot = snowStub.inflate();
            snowContent=(LinearLayout)snowRoot.findViewById(R.id.v_content);
            snowView = new SnowView(activity);
            snowContent.addView(snowView);
        }

        // ballContent is looked up on every call, but ballView is created and added only once,
        // with six ball drawables.
        ballContent=(LinearLayout)findViewById(R.id.v_content_qiu);
        if (ballView == null) {
            ballView = new StarView(activity, new int[]{
                    R.drawable.ic_qiu1,
                    R.drawable.ic_qiu2,
                    R.drawable.ic_qiu3,
                    R.drawable.ic_qiu4,
                    R.drawable.ic_qiu5,
                    R.drawable.ic_qiu6
            }, 12);
            ballContent.addView(ballView);
        }
    }

    public void hideLoading() {
        // The loading image is hidden on the handler's thread, and each call registers this
        // activity again as modeView's title-back listener.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingImage.setVisibility(View.GONE);
                LiveRoomActivity.super.hideLoading();
                ImageLoader.stopAnimation(loadingImage);
            }
        });
        if (modeView != null) {
            modeView.setTitleBack(this);
        }
    }

    /**
     * 获取权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // With permissions granted, the manager's showListener carries on loading the room;
        // otherwise loading is hidden and the room exits with a permission-failure message.
        if (PermissionUtil.isGranted(results)) {
            if (roomManager.showListener != null) {
                roomManager.showListener.onShow();
            }
        } else {
            hideLoading();
            exitRoom("获取权限失败");
        }
    }

    /**
     * 退房
     */
    public synchronized void exitRoom(String message) {
        // Delegates to modeView and does nothing while it is null.
        if (modeView != null) {
            modeView.exitRoomWithMessage(message);
        }
    }

    @Override
    public void onBackClick(boolean data){
        // The back action from LiveModeView follows the same rules as the close button.
        onCloseClicked();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only once the room has loaded.
        if (modeView != null && modeView.roomLoaded) {
            modeView.onActivityResultHandle(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this task for Navigator; onPause clears it only when the activity is finishing.
        Navigator.taskId = getTaskId();
        if (modeView != null && modeView.roomLoaded) {
            modeView.onResumeUi();
        }
    }

    @Override
    public void onPause() {
        if (isFinishing()) {
            Navigator.taskId = 0;
        }
        if (modeView != null && modeView.roomLoaded) {
            modeView.onPauseUi();
        }
        super.onPause();
    }

    public void leaveRoom(String msg) {
        // Resets the room key, the manager state and roomId. Only a non-empty message returns to
        // the main screen, with no transition animation.
        roomKey="";

        roomManager.updateState(0);
        roomManager.roomId = 0;
        if (!TextUtils.isEmpty(msg)) {

            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        }
    }

    @Override
    public void exitAnimation() {
        if (previousRoomId > 0) {
            // Chosen by previousRoomId, which this class never sets itself.
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            overridePendingTransition(0, R.anim.out_to_right);
        }
    }

    @Override
    public void onDestroy() {
        // Exits through modeView with no message before the static key is cleared.
        exitRoom(null);
        roomKey="";
        super.onDestroy();
    }


    @Override
    public void onRoomLoaded(LiveRoomInfo roomInfo) {
        // The volume cache is reset before the null check, so stale readings are gone even when no
        // room info arrives.
        userVolumeMap = new HashMap<>();
        anchorBusyView.setVisibility(View.GONE);
        this.roomInfo = roomInfo;
        if (this.roomInfo == null) {
            return;
        }
        if (this.roomInfo.pkScore==1){
            isPeiban=true;
        }else {
            isPeiban=false;
        }
        // Rooms flagged with pageIndex 1 get a long-press on the title that opens the change
        // dialog for this anchor.
        if (this.roomInfo.pageIndex == 1) {
            findViewById(R.id.tv_title).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogFactory.createSuperLiveChangeDialog(activity, anchorUid).show();
                    return true;
                }
            });
        }
        // Shows openTime when it is positive, otherwise the anchor uid. Example: openTime 0 and
        // anchorUid 123 give "ID:123".
        roomUidView.setText("ID:" + (roomInfo.openTime > 0 ? roomInfo.openTime : roomInfo.anchorUid));
        userNumView.setText(roomInfo.categoryId+"");
        onLiveStatusChanged(roomInfo.clipCount);
        ImageLoader.loadAvatar(headView, roomInfo.closeHint);
        ImageLoader.loadImage(bgImage,roomInfo.replayUrl);
        try {
            if (!TextUtils.isEmpty(roomInfo.clipTitle)){
                titleView.setText(roomInfo.liveId);
            }else {
                titleView.setText(roomInfo.liveId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onCodeChanged(int code) {
        // Jumps straight to the requested page index and syncs currentPage by hand.
        pager.setCurrentItem(code);
        currentPage = code;
    }

    @Override
    public void onDismiss(int code) {
        userNumView.setText(code
                +""
        );
    }

    @Override
    public void onTextEntered(String content) {
        titleView.setText(content);
    }

    @Override
    public void onShareInfo(int code, String info1, String info2, String info3, String info4) {
        // Fills the main background and the three extra background images from the four URLs in
        // order.
        ImageLoader.loadImage(bgImage,info1);
        ImageLoader.loadImage(pbgOneImage,info2);
        ImageLoader.loadImage(pbgFourImage,info3);
        ImageLoader.loadImage(pbgThreeImage,info4);
    }

    @Override
    public void onMessageAction(ChatMessage2 chatMessage, int code) {
        // Code 1 opens the gift dialog, created once and reused; any other code plays the ball
        // animation.
        if (code == 1) {
            if (giftDialog == null) {
                giftDialog = new GiftDialog(this);
            }
            giftDialog.show(chatMessage);
        } else {
            showBallAnimation();
        }
    }



    @Override
    public void onItemSelected(int pkFlag, int data) {
        // The companion view is toggled whatever the room state, but pkScore and isPeiban change
        // only when roomInfo is loaded.
        if (pkFlag==1){
            if (roomInfo!=null) {
                roomInfo.pkScore = pkFlag;
                isPeiban=true;
            }
            peibanView.setVisibility(View.VISIBLE);
        }else {
            if (roomInfo!=null) {
                roomInfo.pkScore = pkFlag;
                isPeiban=false;
            }
            peibanView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShowSnowflakes() {
        startSnowflakes();
    }

    public void onLiveStatusChanged(int status) {
    }

    @Override
    public void onResult(boolean success, String str) {
    }

    @Override
    public void onPageReset() {
        // Refreshes the anchor's volume wave for the current roomId.
        updateVolumeView(anchorVolume, roomManager.roomId);
    }

    @Override
    public void onModeRequested(int type) {
        // 1 opens the chat panel and 2 closes it; other types are ignored.
        switch (type) {
            case 1:
                showChatPanel();
                break;
            case 2:
                hideChatPanel();
                break;
        }
    }
    @Override
    public void onRoomDetail(OrderResult cost) {

    }

    @Override
    public void onTabChanged(int type) {
    }


    protected void showShareDialog() {
        // Does nothing before the room info arrives. The dialog is built once per anchor and
        // reused, so the share URL and text are fixed at its first show.
        if(roomInfo==null){
            return;
        }
        if (shareDialog == null) {
            shareDialog = new CustomDialog(activity, true, R.layout.dialog_share_translucent);
            shareDialog.setWindowFlags(true, true);
            shareDialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.cancel();
                }
            });

            // The share link is the H5 share page with the anchor uid as id and the logged-in
            // uid's bytes encoded by CodecUtils as sid.
            final String shareUrl = ServerApi.buildH5Url("app/butterfly_share/share.html") + "?id=" + anchorUid
                    + "&sid=" + CodecUtils.encode(Long.toString(UserSession.getUid()).getBytes());


            final String desc;
            // In the user's own room the text invites others to join their live room; otherwise it
            // names roomInfo.anchorName and invites others to join the mic.
            String s = (anchorUid == UserSession.getUid()
                    ? "我正在榴莲语音直播，快来加入我们吧！"
                    : "我正在" + roomInfo.anchorName + "的语音直播间，快来一起连麦吧！");
            desc = s;
            System.out.println(shareUrl + "分享地址");

            // Each bitmap-based target closes the dialog, shows a wait message, loads
            // roomInfo.ownerName as a bitmap on a pool thread, then shares on the UI thread. Only
            // a result of 1 reports currentMode to intListener.
            shareDialog.findViewById(R.id.v_wechat_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.cancel();
                    showLoading(null, "请稍候...", false);
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = ImageLoader.loadBitmap(roomInfo.ownerName);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LiveRoomActivity.super.hideLoading();
                                    ShareUtils.share(activity, 3, anchorUid, new FloatPositionListener() {
                                        @Override
                                        public void onChanged(int position, int result) {
                                            if (result == 1) {
                                                if (roomManager.intListener != null) {
                                                    roomManager.intListener.onIntChanged(currentMode);
                                                }
                                            }
                                        }
                                    }, shareUrl, bitmap, "榴莲语音 - 留恋最美的声音！", desc, false);
                                }
                            });
                        }
                    });
                }
            });
            // The circle target puts the description into the title and leaves the description
            // empty, with the last flag true.
            shareDialog.findViewById(R.id.v_wechat_circle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.cancel();
                    showLoading(null, "请稍候...", false);
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = ImageLoader.loadBitmap(roomInfo.ownerName);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LiveRoomActivity.super.hideLoading();
                                    ShareUtils.share(activity, 3, anchorUid, new FloatPositionListener() {
                                        @Override
                                        public void onChanged(int position, int result) {
                                            if (result == 1) {
                                                if (roomManager.intListener != null) {
                                                    roomManager.intListener.onIntChanged(currentMode);
                                                }
                                            }
                                        }
                                    }, shareUrl, bitmap, "榴莲语音 - 留恋最美的声音！，" + desc, "", true);
                                }
                            });
                        }
                    });
                }
            });
            shareDialog.findViewById(R.id.v_qq_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.cancel();

                    // QqShare takes the image URL itself, so no bitmap is loaded and no wait
                    // message is shown.
                    QqShare.share(3, anchorUid, new FloatPositionListener() {
                        @Override
                        public void onChanged(int position, int result) {
                            if (result == 1) {
                                if (roomManager.intListener != null) {
                                    roomManager.intListener.onIntChanged(currentMode);
                                }
                            }
                        }
                    }, activity, shareUrl, "榴莲语音 - 留恋最美的声音！", desc
                            , roomInfo.ownerName, null);
                }
            });
            shareDialog.findViewById(R.id.v_share_wb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.cancel();
                    showLoading(null, "请稍候...", false);
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = ImageLoader.loadBitmap(roomInfo.ownerName);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LiveRoomActivity.super.hideLoading();
                                    // WeiboShare gets a single combined text made of the title,
                                    // the description and a topic tag.
                                    WeiboShare.share(activity, 3, new FloatPositionListener() {
                                        @Override
                                        public void onChanged(int position, int result) {
                                            if (result == 1) {
                                                if (roomManager.intListener != null) {
                                                    roomManager.intListener.onIntChanged(currentMode);
                                                }
                                            }
                                        }
                                    }, shareUrl, bitmap, "榴莲语音 - 留恋最美的声音！，" + desc + "#榴莲语音#");
                                }
                            });
                        }
                    });
                }
            });
        }
        shareDialog.show();
    }


    public void setChatListener(ChatActionListener listener) {
        this.chatListener = listener;
    }

    public interface ChatActionListener {

        /**
         * action 0 signals a chat panel change, 1 a gift pick with its id in serial, 2 a sent text
         * in msg, and 3 a room message with its type in serial.
         */
        public void onChatAction(int action, long serial, String msg);
    }

}
