/*
 * Hosts the app's four-tab main screen and reacts to live-room, message and key events around it.
 * initViews builds the tab host, wires the mini live player and registers this screen with
 * MessageManager and LiveRoomManager. initData then runs the privacy-consent flow and hooks
 * UserDataManager's completion to jump to tab 1. tabTitles, tabIcons, tabFragments and keyHandlers
 * are parallel arrays indexed by tab position, and the static tabHost is shared with the static
 * updateTabPoint. onResume refreshes badges, settings, the float service, the recommend popup and
 * any pending jump each time the screen returns.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.PopupRecommendInfo;
import com.qk.durian.main.LauncherActivity;
import com.qk.durian.main.MainActivity;
import com.qk.durian.module.live.LiveEndActivity;
import com.qk.durian.module.login.OnlyUploadHeadActivity;
import com.qk.durian.module.suspend.FloatMonkService;
import com.qk.durian.service.TcpService;
import com.qk.durian.view.MainTabHost;
import com.tencent.open.utils.Global;

public class TabHostActivity extends BaseFragment implements SeatListener, TopicSelectListener, EventListener {

    /**
     * Each title is both the label and the tag of the tab at that index, so the reselect check in
     * createTabView compares it with getCurrentTabTag; its length also sizes tabFragments and
     * keyHandlers.
     */
    private static final String[] tabTitles = new String[]{"首页", "消息", "排行", "我的"};
    private static final int[] tabIcons = new int[]{R.drawable.ic_tab_home, R.drawable.ic_tab_message, R.drawable.ic_tab_rank, R.drawable.ic_tab_me};
    /**
     * Set true in onResume and false in onPause, so other classes can read whether this screen is
     * in front.
     */
    public static boolean visible;
    /**
     * Time of the last lone back press; being static, the two-second double-press window in
     * handleKeyDown outlives a recreated instance of this screen.
     */
    private static long exitTime = 0;
    @SuppressLint("StaticFieldLeak")
    private static MainTabHost tabHost;
    /**
     * Index of the tab last chosen through a tab click or the user-data completion; compared on
     * click to decide whether the icon animation plays.
     */
    public int currentTab;
    private SimpleDraweeView miniCover;
    private TextView liveTitleView, liveIdView;
    private View firstLiveView;
    private View miniPlayerView;
    private ImageView miniIcon;
    /**
     * Starts at 0, so the first refreshIfExpired call always refreshes.
     */
    private long lastRefreshTime;
    /**
     * Slots are filled by tab index from outside this class; a null slot means a reselected tab
     * gets no callback.
     */
    public TabFragment[] tabFragments = new TabFragment[tabTitles.length];
    /**
     * A non-null entry for the current tab takes over the back key in handleKeyDown instead of the
     * exit flow.
     */
    public KeyHandler[] keyHandlers = new KeyHandler[tabTitles.length];
    /**
     * True while privacy consent may still be pending; onResume skips the recommend popup while it
     * is set, and the agree path then shows the popup itself.
     */
    private boolean isPrivacyNecessary;
    /**
     * Read once in initViews; onResume starts FloatMonkService only if the permission was granted
     * at that point.
     */
    private boolean hasOverlayPermission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(R.layout.activity_main, false);
    }

    @Override
    protected void initViews() {
        // Comparing with the literal "false" means a null flag does not open the head upload
        // screen.
        if ("false".equals(AppConfig2.getHeadFlag())) {
            startActivity2(OnlyUploadHeadActivity.class);
        }
        MessageManager.getInstance().primaryCallback = this;
        TcpService.start(activity);
        MainActivity.setTabHostActivity(this);
        ChatUtils.backToHome = false;
        ChatUtils.chatOpened = false;
        ChatUtils.chatStarted = false;
        // Checked once here rather than on each resume, so a grant made later takes effect only
        // after this screen is rebuilt.
        hasOverlayPermission = activity.getPackageManager().checkPermission(
                Manifest.permission.SYSTEM_ALERT_WINDOW, Global.getPackageName()
        ) == PackageManager.PERMISSION_GRANTED;
        LayoutInflater inflater = LayoutInflater.from(activity);
        tabHost = (MainTabHost) contentView.findViewById(android.R.id.tabhost);
        // setup must run before any addTab; tab fragments are placed in R.id.framelayout through
        // the compat fragment manager.
        tabHost.setup(activity, getFragmentManagerCompat(), R.id.framelayout);
        tabHost.getTabWidget().setBackgroundColor(Color.WHITE);
        tabHost.getTabWidget().setDividerDrawable(null);

        // Tabs are added in tabTitles order, so tab index, title, icon and the slots in
        // tabFragments and keyHandlers all line up.
        tabHost.addTab(tabHost.newTabSpec(tabTitles[0]).setIndicator(createTabView(inflater, 0, tabIcons[0])), HomeFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(tabTitles[1]).setIndicator(createTabView(inflater, 1, tabIcons[1])), MessageTabsFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(tabTitles[2]).setIndicator(createTabView(inflater, 2, tabIcons[2])), RankFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(tabTitles[3]).setIndicator(createTabView(inflater, 3, tabIcons[3])), MeFragment.class, null);
        selectTab(0);

        miniPlayerView = contentView.findViewById(R.id.v_mini);
        // The mini player stays hidden until onUserJoined shows it.
        miniPlayerView.setVisibility(View.GONE);
        miniCover = (SimpleDraweeView) contentView.findViewById(R.id.iv_mini_cover);
        liveTitleView = (TextView) contentView.findViewById(R.id.tv_home_live_title);
        liveIdView = (TextView) contentView.findViewById(R.id.tv_home_live_id);
        firstLiveView = contentView.findViewById(R.id.v_first_live);
        contentView.findViewById(R.id.v_live_home_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveRoomManager.getInstance().leaveLiveRooms();
            }
        });
        miniIcon = (ImageView) contentView.findViewById(R.id.iv_mini);
        LiveRoomManager.getInstance().setRoomStateListener(this);

        // The flag is saved before the guide appears, so the guide is shown at most once even if
        // the user never taps the dismiss button.
        if (!AppConfig2.isFirstLiveGuideShown()) {
            AppConfig2.setFirstLiveGuideShown();
            firstLiveView.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.iv_know).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    firstLiveView.setVisibility(View.GONE);
                }
            });
        }

        // When the live room manager reports its time callback for a room, LiveEndActivity opens
        // with type 2 and that room id.
        LiveRoomManager.getInstance().setTimeListener(new LiveRoomManager.TimeListener() {
            @Override
            public void onTime(long roomId) {
                startActivity(new Intent(activity, LiveEndActivity.class)
                        .putExtra("type", 2)
                        .putExtra("roomId", roomId));
            }
        });

        MessageManager.getInstance().roomStatusListener = this;
    }

    @Override
    protected void initData() {
        currentTab = 0;
        // Consent is assumed needed until either the stored agreement or an empty fetched text
        // says otherwise.
        isPrivacyNecessary = true;

        if (!PrivacyState.isAgreed()) {
            new LoadTask(activity, false) {
                @Override
                protected Object doInBackground() {
                    return PrivacyService.getInstance().fetchPrivacyContent();
                }

                @Override
                protected void onPostExecute(View view, Object data) {
                    // This is cleared here only when the text is empty and no dialog is shown.
                    // Otherwise it stays set until the user agrees.
                    String protocol = (String) data;
                    if (TextUtils.isEmpty(protocol)) {
                        isPrivacyNecessary = false;
                    }
                    if (!TextUtils.isEmpty(protocol)) {
                        // Cancel exits the app; OK submits consent in the background and only on a
                        // true result clears the flag, shows the popup, closes the dialog and
                        // stores the agreement, so after a false result the dialog stays open.
                        Dialog privacyDialog = new CustomDialog(activity, false, R.layout.dialog_privacy_policy);
                        TextView contentView = (TextView) privacyDialog.findViewById(R.id.tv_content);
                        contentView.setText(protocol);
                        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
                        privacyDialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                privacyDialog.cancel();
                                Navigator.exitApp(activity, "");
                            }
                        });
                        privacyDialog.findViewById(R.id.v_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new LoadTask(activity, "请稍后...") {
                                    @Override
                                    protected Object doInBackground() {
                                        return PrivacyService.getInstance().submitPrivacy();
                                    }

                                    @Override
                                    protected void onPostExecute(View view, Object data) {
                                        if ((boolean) data) {
                                            isPrivacyNecessary = false;
                                            showPopupRecommend();
                                            privacyDialog.cancel();
                                            PrivacyState.setAgreed();
                                        }
                                    }
                                };
                            }
                        });
                        privacyDialog.show();
                    }
                }
            };
        } else {
            isPrivacyNecessary = false;
        }

        reserved();

        // On completion of user data, switches to tab 1 and triggers the registered refresh
        // listener, right away if one is set or once after a delay otherwise.
        UserDataManager.getInstance().setOnCompleteListener(new UserDataManager.CompleteListener() {
            @Override
            public void onComplete() {
                if (tabHost != null) {

                    // currentTab is set along with the tab, so a later click on tab 1 does not
                    // replay its icon animation.
                    currentTab = 1;
                    tabHost.setCurrentTab(1);
                }
                if (UserDataManager.getInstance().refreshListener == null) {
                    // The message tab may not have registered its listener yet
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (UserDataManager.getInstance().refreshListener != null) {
                                UserDataManager.getInstance().refreshListener.onRefresh();
                            }
                        }
                    }, 1000);
                } else {
                    if (UserDataManager.getInstance().refreshListener != null) {
                        UserDataManager.getInstance().refreshListener.onRefresh();
                    }
                }
            }
        });
    }

    /**
     * Builds one tab indicator with the icon and title for the index, a touch listener that
     * reports reselection, and a click listener on the inner indicator view that switches tabs.
     */
    private View createTabView(LayoutInflater inflater, final int index, int iconId) {
        View view = inflater.inflate(R.layout.item_main_tab, null);
        final ImageView iconView = (ImageView) view.findViewById(R.id.iv_tab);
        final View indicatorView = view.findViewById(R.id.v_main_tab);
        iconView.setImageResource(iconId);
        TextView textView = (TextView) view.findViewById(R.id.tv_tab);
        textView.setText(tabTitles[index]);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN on the tab that is already current calls onTabReselected on its
                // fragment; DOWN and UP return false so the event keeps going, while other actions
                // such as MOVE are consumed here.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (tabTitles[index].equals(tabHost.getCurrentTabTag()) && tabFragments[index] != null) {
                            tabFragments[index].onTabReselected();
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                        return false;
                    default:
                        return true;
                }
            }
        });
        indicatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabHost != null) {
                    tabHost.setCurrentTab(index);

                }
                // The animation plays only when the click changes the tab, because currentTab is
                // updated after the check; e.g. clicking tab 2 while on 0 animates, clicking it
                // again does not.
                if (currentTab != index) {
                    Animation am = AnimationUtils.loadAnimation(activity, R.anim.anim_main_page);
                    iconView.startAnimation(am);
                }
                currentTab = index;

            }
        });
        return view;
    }

    /**
     * Does nothing when tabHost is null and swallows any exception thrown by setCurrentTab.
     */
    private void selectTab(final int tabIndex) {
        try {
            if (tabHost != null) {
                tabHost.setCurrentTab(tabIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserJoined(final long id, final String faceUrl, final String title) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cover's tag holds the last loaded url, so the image reloads and the icon
                // animation restarts only when the url changes; a null url always takes this
                // branch, and String.valueOf turns a null tag into the text "null".
                if (faceUrl == null || !String.valueOf(miniCover.getTag()).equals(faceUrl)) {
                    miniCover.setTag(faceUrl);
                    ImageLoader.loadImage(miniCover, faceUrl);
                    ((AnimationDrawable) miniIcon.getDrawable()).start();
                }
                liveTitleView.setText(title);
                liveIdView.setText("ID: " + id);
                // The listener is replaced on each call so a click opens the most recent room id.
                miniPlayerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.openLiveRoom(activity, id, 1);
                    }
                });
                miniPlayerView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onSeatChanged(final int index) {
        // Nothing to do when the mini player is already hidden.
        if (miniPlayerView.getVisibility() == View.GONE) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (index) {
                    case 0:
                        // Clearing the tag as well means the next onUserJoined sees a changed url
                        // and reloads the cover.
                        miniCover.setController(null);
                        miniCover.setTag(null);
                        miniPlayerView.setVisibility(View.GONE);
                        break;
                    case 1:
                        break;
                }
            }
        });
    }

    /**
     * Returns true when the back key was handled, false for any other key or when an exception
     * occurs, such as tabHost still being null.
     */
    public boolean handleKeyDown(final int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // A handler registered for the current tab gets the back key instead of the exit
                // flow.
                if (keyHandlers[tabHost.getCurrentTab()] != null) {
                    keyHandlers[tabHost.getCurrentTab()].onKeyDown(keyCode, event);
                } else if ((System.currentTimeMillis() - exitTime) > 2000) {
                    ToastUtil.show("再按一次返回键切换到桌面");
                    exitTime = System.currentTimeMillis();
                } else {

                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    home.addCategory(Intent.CATEGORY_HOME);
                    activity.startActivity(home);

                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onEvent(final int position, String unused) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTabPoint(position);
            }
        });
    }

    /**
     * Only positions 1 and 3 have a badge. Exceptions are swallowed, including the case where
     * tabHost has not been set yet. Call this on the UI thread; onEvent posts it there.
     */
    public static void updateTabPoint(int position) {
        try {
            View parentView = tabHost.getTabWidget().getChildTabViewAt(position);
            View pointView = parentView.findViewById(R.id.iv_point);
            switch (position) {
                case 1:
                    // The message tab shows its dot whenever the unread count is above zero.
                    pointView.setVisibility(MessageCounter.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
                    break;
                case 3:
                    // The last tab shows its dot only when alipay_status equals 2.
                    pointView.setVisibility(UserDataManager.meInfo.alipay_status == 2 ? View.VISIBLE : View.GONE);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshIfExpired() {
        long currentTimeMillis = System.currentTimeMillis();
        // Refreshes settings at most once per 30 minutes (1,800,000 ms); e.g. a resume 10 minutes
        // after the last refresh does nothing.
        if (currentTimeMillis - lastRefreshTime > 30 * 60 * 1000) {
            lastRefreshTime = currentTimeMillis;
            AppSettings.refresh(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is handled here; only the first location permission found in the result
        // is checked, and location starts only if that one was granted.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                        || permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        LocationHelper.getInstance(activity).startLocation();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Fetches popup data in the background and shows a dialog only when the first activity entry
     * has a non-empty picture url; it runs on every resume once consent is settled.
     */
    public void showPopupRecommend() {
        new LoadTask(activity, false) {

            @Override
            protected Object doInBackground() {
                return Navigator.getPopupRecommend();
            }

            @Override
            protected void onPostExecute(View view, Object data) {
                final PopupRecommendInfo info = (PopupRecommendInfo) data;
                // Only the first entry of the list is used, both for the picture and for the jump.
                if (info.activity != null && info.activity.size() > 0 && !TextUtils.isEmpty(info.activity.get(0).pic)) {
                    CustomDialog Dialog = new CustomDialog(activity, false, R.layout.dialog_popup);
                    final SimpleDraweeView iv_pic = (SimpleDraweeView) Dialog.findViewById(R.id.iv_pic);
                    ImageLoader.loadImage(iv_pic,
                            info.activity.get(0).pic,
                            DensityUtil.dp(5));
                    iv_pic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JumpManager.getInstance().handleJump(activity, info.activity.get(0).jump);
                        }
                    });
                    // The close button cancels the dialog, so closing and canceling both go
                    // through this listener and clear the loaded image.
                    Dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ImageLoader.clear(iv_pic);
                        }
                    });
                    Dialog.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog.cancel();
                        }
                    });
                    Dialog.show();
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a chat flow has set backToHome, returning here goes back to the first tab.
        if (ChatUtils.backToHome) {
            selectTab(0);
        }
        visible = true;
        int liveState = LiveRoomManager.getInstance().state;
        // The message badge is recomputed on each resume.
        updateTabPoint(1);

        refreshIfExpired();

        // The reward float window shows while the app is in front (the home key stops it).
        if (hasOverlayPermission && !FloatMonkService.isRunning) {
            activity.startService(new Intent(activity, FloatMonkService.class));
        }

        // Skipped while privacy consent is pending; the agree path shows the popup instead.
        if (!isPrivacyNecessary) {
            showPopupRecommend();
        }

        // A jump left by LauncherActivity is handled once and then cleared, so later resumes do
        // not repeat it.
        if (LauncherActivity.pendingJump != null) {
            JumpManager.getInstance().handleJump(activity, LauncherActivity.pendingJump);
            LauncherActivity.pendingJump = null;
        }
    }

    @Override
    public void onPause() {
        visible = false;
        int liveState = LiveRoomManager.getInstance().state;
        super.onPause();
    }

    @Override
    protected void releaseResources() {
        // After the parent's cleanup, releases the mic controller and calls
        // CleanableModule.cleanAll.
        super.releaseResources();
        MicController.release();
        CleanableModule.cleanAll();
    }

    @Override
    public void onEvent(BaseFragment activity) {
        // Only an event whose source is this screen refreshes the message badge.
        if (activity instanceof TabHostActivity) {
            updateTabPoint(1);
        }
    }

    @Override
    public void onTopicSelected(ChatMessage2 liveFunMessage) {

    }

    private void reserved() {
    }
}
