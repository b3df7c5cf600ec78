/*
 * Runs a one-to-one chat screen. It loads the stored messages for one uid in pages of up to twenty
 * and shows them through MessageAdapter. Text, emoticon, voice and photo messages are sent by
 * adding each one to the in-memory list, MessageStore and the session summary, then handing it to
 * the shared MessageManager. Voice notes are recorded while voiceHintText is held, timed by
 * handler message 0, uploaded on ThreadPool and played back from a local cache named by
 * buildVoiceFileName. Photos from the camera or the album arrive through onActivityResult and are
 * compressed and uploaded in the background. MessageManager reports delivery, incoming messages
 * and deletions back through the ChatListener methods, which change the list on the UI thread;
 * initData registers this fragment with the manager, releaseResources unregisters it, and each
 * panel toggle hides the emoticon or gift panel it does not open.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.ThawTipInfo;
import com.qk.durian.module.chat.ChatMoreActivity;
import com.qk.durian.module.home.musiccard.MusicCardActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私聊页面
 */
public class ChatFragment extends BaseFragment implements ChatListener,
        MessageManager.ActivityResultListener, SensorEventListener,
        View.OnClickListener {

    /**
     * Called from onBackClick when no emoticon panel is open and chatType is not 1; it is set
     * through setBackListener, and with no listener set, back does nothing.
     */
    public interface BackListener {
        void onBack();
    }

    /**
     * Permission request code that onRequestPermissionsResult answers by running toggleVoiceMode
     * again once the grant comes back.
     */
    private static final int REQUEST_CODE_PERMISSION_FOR_VOICE = 5;

    // 传参
    private long uid;
    /**
     * Filled, with uid, from the Bundle keys that newInstance writes and onCreate reads; name is
     * also the title, and every ChatRequest summary built here carries name and head.
     */
    private String name;
    private String head;
    /**
     * chatType 1 makes onBackClick finish the activity, and chatType 2 blocks voice mode while
     * LiveRoomManager has a room.
     */
    private int chatType;
    /**
     * Written into every message's meta as {"src": source}; values 2 and 3 add the tip header to
     * the list, and 3 also sends the first tip as soon as it loads.
     */
    private int source;
    // 视图
    private View headerView;
    public BackListener backListener;
    private SimpleDraweeView leftAvatar;
    private SimpleDraweeView rightAvatar;
    private TextView matchRateText;
    private TextView leftNameText;
    private TextView rightNameText;
    private TextView centerTipText;
    private TextView detailText;
    /**
     * Tip lines taken from ThawTipInfo.content; tipIndex points at the one currently shown in
     * detailText.
     */
    private List<String> tipList;
    private int tipIndex;
    /**
     * Stays null until loadThawTipInfo returns, so avatar taps do nothing before then.
     */
    private ThawTipInfo thawTipInfo;
    private GiftPanel giftPanel;
    private View useTipView;
    private ListView listView;
    private MessageAdapter adapter;
    private EditText inputEdit;
    private View sendButton;
    private TextView voiceHintText;
    private ImageView voiceIcon;
    private ImageView emoticonIcon;
    private View emoticonView;
    private View voicePromptView;
    private ImageView voiceVolumeIcon;
    private TextView voicePromptText;
    private View zeroState;
    private EmoticonPanel emoticonPanel;
    // 状态
    private List<ChatMessage> messages;
    private long historyCursor; // 为 0 时没有更早的历史消息
    private boolean voiceMode; // 语音模式
    private boolean emoticonVisible;
    private File photoFile; // 当前未处理的照片
    private boolean recording; // 是否正在录音
    /**
     * True while the finger is at or below the top edge of voiceHintText during a take, the state
     * that shows the release-to-send prompt; only the long-press and touch handlers change it.
     */
    private boolean willCancel;
    private long recordStartTime; // 录音开始
    /**
     * Proximity state kept by onSensorChanged: set by a positive reading, cleared by a zero
     * reading while a voice row is playing.
     */
    private boolean earpieceMode;
    private TextView modeLabel;
    private View giftPanelView;
    /**
     * Tracks the gift panel toggle; toggleGiftPanel shows giftPanelView when this flips to true
     * and hides it 100 ms later when it flips to false.
     */
    private boolean giftVisible;
    // 接口
    private MessageManager chatManager = MessageManager.getInstance();
    private AudioPlayer voicePlayer;
    /**
     * Created in onCreate with the base name "chat_" + uid; stopRecording saves each kept take
     * under buildVoiceFileName(id) and releases the recorder for every other outcome.
     */
    private AudioRecorder voiceRecorder;
    private final int zeroStateValue = 0;

    public ChatFragment() {
    }
    private View voiceButton;
    private View photoButton;
    private View albumButton;
    private View emoticonButton;
    private View giftButton;
    /**
     * Proximity listening is registered in onResume and unregistered in onPause, so readings only
     * arrive while the fragment is resumed.
     */
    private SensorManager sensorManager;
    private Sensor proximitySensor;

    /**
     * Reads the arguments that newInstance stored; with no Bundle, uid stays 0 and the strings
     * stay null. uid must be read before the recorder is built, because the recorder's name comes
     * from it, and initEmoticonPanel comes after initContent because it passes contentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.uid = args.getLong("uid");
            this.name = args.getString("name");
            this.head = args.getString("head");
            this.chatType = args.getInt("type");
            this.source = args.getInt("src");
        }
        // 初始化ui
        initContent(R.layout.fragment_chat, false);
        // 初始化变量
        voicePlayer = new AudioPlayer();
        voiceRecorder = new AudioRecorder("chat_" + uid, 60000);
        // 监听变化
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        //初始化表情窗口
        initEmoticonPanel();
    }

    /**
     * Builds the fragment and its Bundle; a uid of 0 or an empty name only shows a toast, and the
     * fragment is still returned carrying those values.
     */
    public static ChatFragment newInstance(long uid, String name, String head, int type, int source) {
        ChatFragment fragment = new ChatFragment();
        if (uid == 0) {
            ToastUtil.show("榴莲号错误");
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show("昵称错误");
        }
        Bundle args = new Bundle();
        args.putLong("uid", uid);
        args.putString("name", name);
        args.putString("head", head);
        args.putInt("type", type);
        args.putInt("src", source);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ticks once a second while recording: message 0 reschedules itself until the elapsed whole
     * seconds reach 60, then ends the take and sends it. For example, 59.9 s gives 59 and another
     * tick, and 60.3 s gives 60 and stopRecording(true). A tick that arrives after recording has
     * ended is dropped by the recording check.
     */
    @Override
    protected void handleMessage3(Message msg) {
        if (msg.what == 0 && recording) {
            int duration = (int) (System.currentTimeMillis() - recordStartTime) / 1000;
            if (duration < 60) {
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                stopRecording(true);
            }
        }
    }

    /**
     * Finds the views and wires the touch, scroll and click handlers; for source 2 or 3 it also
     * adds the tip header and starts loadThawTipInfo. The scroll handler uses adapter, which
     * initData assigns.
     */
    @Override
    protected void initViews() {
        this.zeroState = contentView.findViewById(R.id.v_chat_ask_first);
        setTopRight(name, R.drawable.ic_chat_more);
        // 使用提示
        useTipView = contentView.findViewById(R.id.v_use_prompt);
        useTipView.setVisibility(View.GONE);
        listView = (ListView) contentView.findViewById(R.id.lv_list);
        // 键盘提示语
        modeLabel = (TextView) contentView.findViewById(R.id.tv_message);
        // 礼物面板
        giftPanelView = contentView.findViewById(R.id.v_chat_gift);
        giftVisible = false;
        // Any touch-down on the list closes the keyboard or the emoticon panel, and the gift
        // panel; returning false lets the list still scroll.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideAllPanels();
                }
                return false;
            }
        });
        // 历史消息
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // An older page loads only when the first row is the first one visible, its top
                // edge is not above the list (top >= 0) and historyCursor is nonzero.
                if (firstVisibleItem == 0 && historyCursor > 0) {
                    int top = listView.getChildAt(0) != null ? listView.getChildAt(0).getTop() : 0;
                    if (top < 0) {
                        return;
                    }
                    // Asks for 21 rows before the cursor. A full 21 means more history exists, so
                    // one row is dropped and the time of the first remaining row becomes the next
                    // cursor; fewer rows, or none, set the cursor to 0 and paging stops. For
                    // example, 21 rows show 20, and 8 rows show all 8.
                    List<ChatMessage> messages = MessageStore.listMessages(uid,
                            historyCursor, 21);
                    if (messages.size() > 0) {
                        if (messages.size() == 21) {
                            messages.remove(0);
                            historyCursor = messages.get(0).time;
                        } else {
                            historyCursor = 0;
                        }
                        // Marks the first row of the page for the adapter, then prepends the page
                        // and moves the selection by the number of rows inserted, so the view
                        // stays near the rows that were on screen.
                        messages.get(0).firstOfPage = true;
                        ChatFragment.this.messages.addAll(0, messages);
                        adapter.notifyDataSetChanged();
                        listView.setSelection(messages.size());
                    } else {
                        historyCursor = 0;
                    }
                }
            }
        });
        inputEdit = (EditText) contentView.findViewById(R.id.et_msg);
        inputEdit.setVisibility(View.VISIBLE);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            // The send button is enabled only while the box holds text; typing also hides the
            // usage tip and puts name back as the title.
            @Override
            public void afterTextChanged(Editable edit) {

                if (edit.length() == 0) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }

                if (useTipView.getVisibility() == View.VISIBLE) {
                    useTipView.setVisibility(View.GONE);
                    ((TextView) contentView.findViewById(R.id.tv_title)).setText(name);
                }
            }
        });
        // 设置输入框监听事件
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger-up the emoticon and gift panels close and the keyboard opens;
                // returning false leaves the EditText to place its cursor as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    emoticonVisible = false;
                    emoticonView.setVisibility(View.GONE);
                    giftPanelView.setVisibility(View.GONE);
                    giftVisible = false;
                    if (inputEdit.length() > 0) {
                        sendButton.setEnabled(true);
                    } else {
                        sendButton.setEnabled(false);
                    }
                    KeyboardUtils.showKeyboard(v);
                    scrollToBottom(true);
                }
                return false;
            }
        });
        sendButton = contentView.findViewById(R.id.v_send);
        // 语音输入区域
        voiceHintText = (TextView) contentView.findViewById(R.id.tv_voice);
        voiceHintText.setVisibility(View.GONE);
        // Recording starts only after a background check of NameplateManager.getInRoomId: 0 lets
        // it go ahead, and any other value shows the live-room toast. Any clip that is playing is
        // stopped first and playingPosition reset, so its row stops showing playback.
        voiceHintText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new LoadTask(ChatFragment.this.activity, false) {
                    @Override
                    protected Object doInBackground() {
                        return NameplateManager.getInstance().getInRoomId();
                    }

                    @Override
                    protected void onPostExecute(View view, Object result) {
                        if ((int) result == 0) {
                            if (ChatFragment.this.voicePlayer != null) {
                                ChatFragment.this.voicePlayer.stop();
                                if (adapter != null) {
                                    adapter.playingPosition = -1;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            // On a successful start, recording and willCancel become true, the
                            // overlay and volume animation appear, the start time is taken, and
                            // the first tick is sent for handleMessage3.
                            if (voiceRecorder.startRecording()) {
                                ChatFragment.this.recording = true;
                                ChatFragment.this.willCancel = true;
                                ChatFragment.this.scrollToBottom(false);
                                voiceHintText.setText("松开发送");
                                voiceHintText.setBackgroundResource(R.drawable.shape_chat_voice_p);
                                voicePromptText.setText("手指上滑，取消发送");
                                voiceVolumeIcon.setImageResource(R.drawable.anim_voice_volum);
                                ((AnimationDrawable) voiceVolumeIcon.getDrawable()).start();
                                voicePromptView.setVisibility(View.VISIBLE);
                                recordStartTime = System.currentTimeMillis();
                                handler.sendEmptyMessage(0);
                            } else {
                                ToastUtil.show("无法录音，请检查存储空间是否正常");
                            }
                        } else {
                            ToastUtil.show("正在直播间，不支持录音");
                        }
                    }
                };
                return false;
            }
        });
        // Events are ignored until the long-press path sets recording. Releasing at or below the
        // top edge of the button (y >= 0) sends the take, and releasing above it discards the
        // take.
        voiceHintText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // 未开始直接返回
                if (!recording) {
                    return false;
                }
                // 处理按钮事件
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        stopRecording(event.getY() >= 0);
                        break;
                    // 拖动中
                    case MotionEvent.ACTION_MOVE:
                        // On each move the prompt is swapped only when the finger crosses the top
                        // edge, so the animation is not restarted on every move event.
                        boolean canceled = event.getY() >= 0;
                        if (willCancel != canceled) {
                            willCancel = canceled;
                            if (willCancel) {
                                voiceHintText.setText("松开发送");
                                voiceVolumeIcon.setImageResource(R.drawable.anim_voice_volum);
                                ((AnimationDrawable) voiceVolumeIcon.getDrawable()).start();
                                voicePromptText.setText("手指上滑，取消发送");
                            } else {
                                voiceHintText.setText("松开手指，取消发送");
                                voiceVolumeIcon.setImageResource(R.drawable.ic_voice_prompt);
                                voicePromptText.setText("松开手指，取消发送");
                            }
                        }
                        break;
                }
                return false;
            }
        });
        voiceIcon = (ImageView) contentView.findViewById(R.id.iv_chat_voice);
        // 表情图标
        emoticonIcon = (ImageView) contentView.findViewById(R.id.iv_chat_emotion);
        // 表情窗口
        emoticonView = contentView.findViewById(R.id.v_emoticon);
        emoticonView.setVisibility(View.GONE);
        // 录音浮层
        voicePromptView = contentView.findViewById(R.id.v_voice_prompt);
        voicePromptView.setVisibility(View.GONE);
        voiceVolumeIcon = (ImageView) contentView.findViewById(R.id.iv_voice_prompt);
        voicePromptText = (TextView) contentView.findViewById(R.id.tv_voice_prompt);
        // 附加按钮
        voiceButton = contentView.findViewById(R.id.v_voice);
        photoButton = contentView.findViewById(R.id.v_photo);
        albumButton = contentView.findViewById(R.id.v_album);
        emoticonButton = contentView.findViewById(R.id.v_click_emotion);
        giftButton = contentView.findViewById(R.id.v_click_gift);
        giftButton.setOnClickListener(this);
        emoticonButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        chatManager.setActivityResultListener(this);
        // For source 2 or 3, the first-use overlay shows once, because AppConfig2 records it
        // straight away, and a tap hides it; the tip header is then added to the list.
        if (source == 2 || source == 3) {
            if (!AppConfig2.isGuideShown()) {
                AppConfig2.markGuideShown();
                this.zeroState.setVisibility(View.VISIBLE);
                this.zeroState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatFragment.this.zeroState.setVisibility(View.GONE);
                    }
                });
            }
            headerView = LayoutInflater.from(activity).inflate(R.layout.view_chat_head, null);
            bindHeaderViews(headerView);
            listView.addHeaderView(headerView);
            loadThawTipInfo();
        }
        // Fetches the current user's info in the background; onPostExecute does nothing with the
        // result.
        new LoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                return UserDataManager.getInstance().fetchMeInfo();
            }

            @Override
            protected void onPostExecute(View view, Object result) {
            }
        };
    }

    /**
     * Binds the tip header's views and its click handlers: the refresh icon cycles the tips,
     * tapping detailText sends the tip shown, and the avatars open a profile. The refresh and
     * avatar handlers do nothing until loadThawTipInfo fills tipList and thawTipInfo.
     */
    public void bindHeaderViews(View root) {
        this.leftAvatar = (SimpleDraweeView) root.findViewById(R.id.iv_left);
        this.rightAvatar = (SimpleDraweeView) root.findViewById(R.id.iv_right);
        this.matchRateText = (TextView) root.findViewById(R.id.tv_pipei);
        this.leftNameText = (TextView) root.findViewById(R.id.tv_left_name);
        this.rightNameText = (TextView) root.findViewById(R.id.tv_right_name);
        this.centerTipText = (TextView) root.findViewById(R.id.tv_center);
        this.detailText = (TextView) root.findViewById(R.id.tv_detail);
        root.findViewById(R.id.iv_reflus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatFragment.this.tipList == null) {
                    return;
                }
                // Wraps past the last tip: with 3 tips, index 2 becomes 3, which is over 2, so it
                // goes back to 0.
                ChatFragment.this.tipIndex++;
                if (ChatFragment.this.tipIndex > ChatFragment.this.tipList.size() - 1) {
                    ChatFragment.this.tipIndex = 0;
                }
                ChatFragment.this.detailText.setText(ChatFragment.this.tipList.get(ChatFragment.this.tipIndex));
            }
        });
        this.detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the tip shown in the header as a text message with the same steps as
                // sendText, but without its wealth-level check and without clearing the input box;
                // an empty tip sends nothing.
                String msg = ChatFragment.this.detailText.getText().toString();
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                try {
                    // meta is the JSON object {"src": source}; for example, source 3 gives
                    // {"src":3}.
                    String meta = new JSONObject().put("src", source).toString();
                    ChatMessage message = new ChatMessage(uid, 0, Navigator.nowMillis(), 1, 0, true, msg, "", "", 0, "", meta);
                    // The row shows at once; the message is then stored, the session summary
                    // updated and listeners notified before MessageManager sends it, so a local
                    // record exists even if sending fails.
                    messages.add(message);
                    adapter.notifyDataSetChanged();
                    scrollToBottom(true);
                    MessageStore.add(message);
                    ChatRequest request = new ChatRequest(uid, message.time, name, head, msg, meta);
                    ChatSessionManager.getInstance().updateSession(request);
                    chatManager.notifyChatCallback();
                    chatManager.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        this.leftAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left avatar belongs to des_uid: when that is the signed-in user
                // (UserSession.getUid), MusicCardActivity opens, otherwise that user's card opens.
                if (ChatFragment.this.thawTipInfo != null) {
                    if (ChatFragment.this.thawTipInfo.des_uid == UserSession.getUid()) {
                        activity.openActivity(MusicCardActivity.class);
                    } else {
                        Navigator.openUserCard(ChatFragment.this.activity, ChatFragment.this.thawTipInfo.des_uid);
                    }
                }
            }
        });
        this.rightAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same rule applies to src_uid for the right avatar.
                if (ChatFragment.this.thawTipInfo != null) {
                    if (ChatFragment.this.thawTipInfo.src_uid == UserSession.getUid()) {
                        activity.openActivity(MusicCardActivity.class);
                    } else {
                        Navigator.openUserCard(ChatFragment.this.activity, ChatFragment.this.thawTipInfo.src_uid);
                    }
                }
            }
        });
    }

    /**
     * Loads the header's ThawTipInfo in the background, passing 1 when source is 2 and 0
     * otherwise, then fills both avatars, both names, the match rate and the centre tip. With a
     * non-empty content list the first tip is shown; for source 3 it is also sent at once through
     * sendText, which still applies the wealth-level check.
     */
    public void loadThawTipInfo() {
        new LoadTask(this.activity, false) {
            @Override
            protected Object doInBackground() {
                return NameplateManager.getInstance().getThawTipInfo(ChatFragment.this.uid, ChatFragment.this.source == 2 ? 1 : 0);
            }

            @Override
            protected void onPostExecute(View view, Object result) {
                ThawTipInfo r = (ThawTipInfo) result;
                ChatFragment.this.thawTipInfo = r;
                ImageLoader.loadImage(ChatFragment.this.leftAvatar, r.des_head);
                ChatFragment.this.leftNameText.setText(r.des_tone);
                ImageLoader.loadImage(ChatFragment.this.rightAvatar, r.src_head);
                ChatFragment.this.rightNameText.setText(r.src_tone);
                // For example, a cp_index of 87 shows as "匹配度87%".
                ChatFragment.this.matchRateText.setText("匹配度" + r.cp_index + "%");
                ChatFragment.this.centerTipText.setText(r.tip);
                if (r.content != null && r.content.size() > 0) {
                    ChatFragment.this.tipList = r.content;
                    ChatFragment.this.tipIndex = 0;
                    ChatFragment.this.detailText.setText(r.content.get(ChatFragment.this.tipIndex));
                    if (ChatFragment.this.source == 3) {
                        ChatFragment.this.sendText(ChatFragment.this.detailText.getText().toString());
                    }
                }
            }
        };
    }

    /**
     * Starts the gift list load, checks permissions, loads the newest page of messages, attaches
     * the adapter and registers this fragment with MessageManager for uid. Any exception in that
     * block pops the fragment. Last, text left in KeyboardUtils.pendingText is sent once.
     */
    @Override
    protected void initData() {
        loadGiftPanel();
        PermissionUtil.checkPermissions(activity, 0);
        try {
            // 加载消息
            this.messages = MessageStore.listMessages(uid, 0, 21);
            if (messages.size() != 0 && messages.size() == 21) {
                messages.remove(0);
                historyCursor = messages.get(0).time;
            }
            adapter = new MessageAdapter(activity, this,
                    ChatSettings.of(uid), name, head);
            adapter.setMessages(messages);
            listView.setAdapter(adapter);
            // 滚动到底部
            scrollToBottom(false);
            // 设置监听
            chatManager.chatMessageListener = this;
            chatManager.currentChatUid = uid;
        } catch (Exception e) {
            e.printStackTrace();
            popBackStack();
        }
        // 直接发送消息
        String text = KeyboardUtils.pendingText;
        // Sent with the same steps as sendText, minus its wealth-level check; clearing pendingText
        // afterwards stops a later chat from sending it again.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(KeyboardUtils.pendingText)) {
            try {
                String meta = new JSONObject().put("src", source).toString();
                ChatMessage message = new ChatMessage(uid, 0, Navigator.nowMillis(), 1, 0, true, text, "", "", 0, "", meta);
                messages.add(message);
                adapter.notifyDataSetChanged();
                scrollToBottom(true);
                MessageStore.add(message);
                ChatRequest request = new ChatRequest(uid, message.time, name, head, text, meta);
                ChatSessionManager.getInstance().updateSession(request);
                chatManager.notifyChatCallback();
                chatManager.sendMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            KeyboardUtils.pendingText = null;
        }
    }

    /**
     * Builds the GiftPanel only once the gift list has loaded; until then giftPanel is null,
     * although giftPanelView can still be toggled.
     */
    public void loadGiftPanel() {
        new LoadTask(this.activity, false) {
            @Override
            protected Object doInBackground() {
                return GiftRepository.getInstance().loadGiftList();
            }

            @Override
            protected void onPostExecute(View view, Object result) {
                ChatFragment.this.giftPanel = new GiftPanel(ChatFragment.this.activity, ChatFragment.this.contentView,
                        (List) result, ChatFragment.this.uid, ChatFragment.this.head, ChatFragment.this.name);
            }
        };
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    // 滚动到底部
    private void scrollToBottom(boolean repeat) {
        // Selects the last row now and, when repeat is true, again at about 100, 200 and 300 ms,
        // each pass re-checking listView and adapter; the later passes catch layout changes such
        // as the keyboard or a panel opening just after the call.
        if (listView != null && adapter != null) {
            listView.setSelection(adapter.getCount() - 1);
            if (repeat) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null && adapter != null) {
                            listView.setSelection(adapter.getCount() - 1);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listView != null && adapter != null) {
                                    listView.setSelection(adapter.getCount() - 1);
                                }
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listView != null && adapter != null) {
                                            listView.setSelection(adapter.getCount() - 1);
                                        }
                                    }
                                }, 100);
                            }
                        }, 100);
                    }
                }, 100);
            }
        }
    }

    // 初始化表情
    private void initEmoticonPanel() {
        // The item named "删除" deletes backwards like a backspace. Any other item with a resource
        // id above 0 is appended as "[name]" with one ImageSpan over the whole token, so the text
        // that is sent holds the bracketed name. Items with no resource id are ignored.
        emoticonPanel = new EmoticonPanel(activity, contentView, new EmoticonPanel.EmoticonSelectListener() {
            @Override
            public void onSelect(EmoticonItem item) {
                if (item == null) {
                    return;
                }
                if ("删除".equals(item.name)) {
                    deleteBeforeCursor(inputEdit);
                } else if (item.resId > 0) {
                    ImageSpan imageSpan = new ImageSpan(activity, item.resId);
                    String text = "[" + item.name + "]";
                    SpannableString spannableString = new SpannableString(text);
                    spannableString.setSpan(imageSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inputEdit.append(spannableString);
                }
            }
        });
        emoticonPanel.init();
    }

    /**
     * Deletes one step before the cursor; empty text is left unchanged. If the last image span up
     * to the selection end ends exactly there, the whole "[name]" token goes; otherwise the
     * character before the selection start is removed along with any selected text. For example,
     * "ab" with the cursor at 2 loses "b"; with the cursor at 0, spanStart and spanEnd stay 0 and
     * match end, so delete(0, 0) removes nothing.
     */
    private void deleteBeforeCursor(EditText edit) {
        if (!TextUtils.isEmpty(edit.getText().toString())) {
            Editable textGetEnd = edit.getText();
            ImageSpan[] imageSpans = textGetEnd.getSpans(0, edit.getSelectionEnd(), ImageSpan.class);
            int start = edit.getSelectionStart();
            int end = edit.getSelectionEnd();
            int spanStart = 0;
            int spanEnd = 0;
            if (imageSpans.length > 0) {
                ImageSpan span = imageSpans[imageSpans.length - 1];
                spanStart = edit.getText().getSpanStart(span);
                spanEnd = edit.getText().getSpanEnd(span);
            }
            if (spanEnd == end) {
                edit.getText().delete(spanStart, spanEnd);
            } else {
                edit.getText().delete(start - 1, end);
            }
        }
    }

    // 获得语音文件名
    private String buildVoiceFileName(long cmId) {
        // For uid 42 and cmId 1234 this gives "chat_42_1234"; stopRecording, playVoice and
        // onMessageDeleted all build file names through it, so saving, lookup and deletion agree.
        return "chat_" + uid + "_" + cmId;
    }

    // 获得聊天页文件前缀
    public static String buildChatPrefix(long uid) {
        // Gives the prefix shared by the voice files of one chat: uid 42 gives "chat_42_", and a
        // uid of 0 or less gives "chat_". Every name from buildVoiceFileName starts with this
        // prefix.
        return "chat_" + (uid > 0 ? uid + "_" : "");
    }

    // 停止录音
    private synchronized void stopRecording(boolean send) {
        // Ends a take only once: the recording check makes the second of two calls, such as a 60 s
        // tick and a finger-up, or onPause, return at once. The UI is reset before the recorder
        // stops, and a discarded take is released.
        if (!recording) {
            return;
        }
        this.recording = false;
        voiceHintText.setText("按住说话");
        voiceHintText.setBackgroundResource(R.drawable.btn_chat_voice);
        voicePromptView.setVisibility(View.GONE);
        // 停止录音
        voiceRecorder.stopRecording();
        if (send) {
            // 音频是否正常
            if (voiceRecorder.outputFile == null
                    || System.currentTimeMillis() - recordStartTime < 500) {
                // A take under 500 ms, or one with no output file, is dropped with this toast; a
                // 300 ms press, for example, ends here.
                ToastUtil.show("录制时间太短");
                voiceRecorder.release();
                return;
            }
            // 网络是否正常
            if (!KeyboardUtils.isNetworkAvailable(activity, true)) {
                voiceRecorder.release();
                return;
            }
            // 开始上传
            // This one millisecond value serves as the message time, the cmId and the local file
            // name, so playVoice looks up the same name the recording is saved under. Saved here,
            // before the upload, so a new recording started meanwhile doesn't take its place.
            final long id = System.currentTimeMillis();
            voiceRecorder.saveRecording(buildVoiceFileName(id));
            final File file = new File(AudioRecorder.getRecordDir(), buildVoiceFileName(id));
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread and uploads the saved file as "chat.amr"; a non-empty
                    // url in the parsed response counts as success.
                    JSONObject root = ApiClient.parseData(ServerApi.uploadFile(5, file, "chat.amr", 0));
                    final String url = root.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        // The duration is read from the uploaded URL on the pool thread, while the
                        // message is built on the UI thread because it changes messages and
                        // adapter.
                        final int duration = Navigator.getAudioDuration(url);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String meta = new JSONObject().put("src", source).toString();
                                    // This is the voice message: type 4, time set to id, and the
                                    // URL passed where text messages pass their text; playVoice
                                    // later downloads item.content.
                                    ChatMessage message = new ChatMessage(uid, 0, id,
                                            4, 0, true, url, "", "", duration, "", meta);
                                    // 语音消息的 cmId 与本地语音文件名一致
                                    message.cmId = id;
                                    messages.add(message);
                                    adapter.notifyDataSetChanged();
                                    scrollToBottom(false);
                                    MessageStore.add(message);
                                    ChatRequest request = new ChatRequest(uid, message.time, name, head, "[语音]", meta);
                                    ChatSessionManager.getInstance().updateSession(request);
                                    chatManager.notifyChatCallback();
                                    chatManager.sendMessage(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // When the upload fails, the saved local file is deleted and no message is
                        // added.
                        ToastUtil.show("语音上传失败");
                        file.delete();
                    }
                }
            });
        } else {
            voiceRecorder.release();
        }
    }

    // 生成照片名称
    private String buildPhotoName() {
        // There is no separator between the parts: uid 42 at millisecond 1234 gives
        // "chatpic421234". The "chatpic" prefix is what onSendMessage checks to tell a local photo
        // from an uploaded one.
        return "chatpic" + uid + System.currentTimeMillis();
    }

    // 发送图片
    private void sendPhoto(final boolean camera) {
        // Works on photoFile and is called from the UI thread or from a pool thread; list changes
        // go through runOnUiThread and the upload through ThreadPool. The photo is compressed at
        // 75, and a result of 1024 bytes or less is refused with a toast.
        try {
            final File file = photoFile;
            // 压缩
            if (FileUtil.compressImage(file, 75)) {
                if (file.length() > 1024) {
                    // A camera shot gets a fresh buildPhotoName name, while an album copy keeps
                    // the name of the file that onActivityResult created.
                    final String fileName = camera ? buildPhotoName() : file.getName();
                    final long messageTime = Navigator.nowMillis();
                    String meta = new JSONObject().put("src", source).toString();
                    final ChatMessage message = new ChatMessage(uid, 0, messageTime,
                            2, 0, true, "[图片]", fileName, "", 0, "", meta);
                    // 保存记录消息
                    MessageStore.add(message);
                    ChatRequest request = new ChatRequest(uid, message.time, name, head, "[图片]", meta);
                    ChatSessionManager.getInstance().updateSession(request);
                    final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    ImageCache.cache(activity, fileName, true, bitmap);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messages.add(message);
                            adapter.notifyDataSetChanged();
                            scrollToBottom(false);
                        }
                    });
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 保存照片到相册
                                if (camera) {
                                    // Camera shots are also saved to the album; album picks are
                                    // not.
                                    ImageLoader.saveImage(activity, bitmap);
                                }
                                boolean succ = true;
                                try {
                                    // 上传照片
                                    String result = ServerApi.uploadFile(4, file, "chat.jpg", 0);
                                    // The compressed file is deleted as soon as uploadFile
                                    // returns, whatever the response; the bitmap already in memory
                                    // is what gets cached under the URL.
                                    if (file != null) {
                                        try {
                                            file.delete();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (ApiClient.checkRcText(result, false)) {
                                        String imageUrl = ApiClient.parseData(result).optString("url");
                                        if (TextUtils.isEmpty(imageUrl)) {
                                            succ = false;
                                        } else {
                                            // 更新数据库
                                            message.image = imageUrl;
                                            MessageStore.updateUrl(message.cmId, imageUrl);
                                            // 缓存新文件
                                            ImageCache.cache(activity, imageUrl, true, bitmap);
                                            ImageFileUtil.refreshAlbum(activity, imageUrl);
                                            // 发送消息，发送异常不算上传失败
                                            try {
                                                chatManager.sendMessage(message);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        succ = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    succ = false;
                                }
                                // Any failure, whether an error response, an empty url or an
                                // exception, sets status -1 in the store and, when a listener is
                                // registered, marks the row failed through onMsgFailed.
                                if (!succ) {
                                    MessageStore.updateStatus(message.cmId, 0, -1, null);
                                    if (chatManager.chatMessageListener != null) {
                                        try {
                                            onMsgFailed(message.cmId, null);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    ToastUtil.show("照片质量太差，请重新上传");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 发送文本
    public void sendText(String text) {
        // The wealth-level check runs before the empty check, so a level of 1 or lower gets the
        // toast even with an empty box. Otherwise the box is cleared and the message goes through
        // the same add, store, session, notify and send steps as the other text paths.
        if (UserSession.wealthLevel <= 1) {
            ToastUtil.show("豪气等级需要升到2级，才能发送私聊消息哦〜");
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        this.inputEdit.setText("");
        try {
            String meta = new JSONObject().put("src", source).toString();
            ChatMessage message = new ChatMessage(uid, 0, Navigator.nowMillis(), 1, 0, true, text, "", "", 0, "", meta);
            messages.add(message);
            adapter.notifyDataSetChanged();
            scrollToBottom(true);
            MessageStore.add(message);
            ChatRequest request = new ChatRequest(uid, message.time, name, head, text, meta);
            ChatSessionManager.getInstance().updateSession(request);
            chatManager.notifyChatCallback();
            chatManager.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 切换语音模式
    public void toggleVoiceMode() {
        // Entering voice mode needs PermissionUtil.checkPermissions to pass when contentView
        // exists, and it is refused for chatType 2 while LiveRoomManager has a room; leaving voice
        // mode is always allowed.
        if (!voiceMode && contentView != null
                && !PermissionUtil.checkPermissions(activity, 0)) {
            return;
        }
        if (!voiceMode) {
            if (LiveRoomManager.getInstance().hasRoom() && chatType == 2) {
                ToastUtil.show("直播中无法语音");
                return;
            }
        }
        // Either way the emoticon panel is closed, its icon and label are reset, and giftPanelView
        // is hidden.
        this.voiceMode = !voiceMode;
        this.emoticonIcon.setImageResource(R.drawable.ic_chat_emotion);
        modeLabel.setText("表情");
        // 隐藏表情
        emoticonVisible = false;
        emoticonView.setVisibility(View.GONE);
        // 隐藏礼物
        giftPanelView.setVisibility(View.GONE);
        // In voice mode the keyboard, the input box and the send button give way to the
        // hold-to-talk button; leaving restores them, re-checks whether send is enabled and
        // scrolls to the bottom.
        if (voiceMode) {
            KeyboardUtils.hideKeyboard(activity);
            voiceHintText.setText("按住说话");
            voiceHintText.setVisibility(View.VISIBLE);
            voiceIcon.setImageResource(R.drawable.ic_chat_keybord);
            inputEdit.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        } else {
            KeyboardUtils.showKeyboard(inputEdit);
            sendButton.setVisibility(View.VISIBLE);
            inputEdit.setVisibility(View.VISIBLE);
            voiceHintText.setVisibility(View.GONE);
            voiceIcon.setImageResource(R.drawable.ic_chat_voice);
            if (inputEdit.length() > 0) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
            scrollToBottom(true);
        }
    }

    // 切换礼物面板
    public void toggleGiftPanel() {
        // Showing the gift panel is immediate, while hiding it waits 100 ms and then scrolls to
        // the bottom. The keyboard is hidden only when the emoticon panel was closed, since
        // opening that panel already hides the keyboard; the emoticon panel is closed in both
        // cases.
        this.giftVisible = !giftVisible;
        if (giftVisible) {
            giftPanelView.setVisibility(View.VISIBLE);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    giftPanelView.setVisibility(View.GONE);
                    ChatFragment.this.scrollToBottom(true);
                }
            }, 100);
        }
        // 隐藏键盘和表情
        if (!emoticonVisible) {
            KeyboardUtils.hideKeyboard(activity);
        }
        emoticonVisible = false;
        emoticonView.setVisibility(View.GONE);
        emoticonIcon.setImageResource(R.drawable.ic_chat_emotion);
        modeLabel.setText("表情");
    }

    // 拍摄照片
    public void openCamera() {
        // Deletes any earlier unprocessed photoFile, creates a new one and starts capture with
        // request code 100, which onActivityResult answers; a null file shows the SD-card toast.
        try {
            if (photoFile != null) {
                photoFile.delete();
                photoFile = null;
            }
            photoFile = CameraUtil.createImageFile();
            if (photoFile != null) {
                Uri uri = Uri.fromFile(photoFile);
                CameraUtil.captureImage(activity, 100, uri);
            } else {
                ToastUtil.show("无法创建文件，请检查SD卡");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openAlbum() {
        // Request code 200 is answered in onActivityResult, which reads the picked path from the
        // "url" extra.
        CameraUtil.pickImage(activity, 200);
    }

    /**
     * Opens ChatMoreActivity with the same uid, name and head that this fragment was given.
     */
    @Override
    public void onClickTopRight(View v) {
        Intent intent = new Intent(activity, ChatMoreActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("name", name);
        intent.putExtra("head", head);
        startActivity(intent);
    }

    // 表情
    public void toggleEmoticonPanel() {
        // Closes the gift panel, flips the emoticon state and leaves voice mode if it was on,
        // restoring the input box and the send button.
        giftPanelView.setVisibility(View.GONE);
        giftVisible = false;
        this.emoticonVisible = !emoticonVisible;
        // 隐藏语音
        if (voiceMode) {
            sendButton.setVisibility(View.VISIBLE);
            voiceMode = false;
            voiceIcon.setImageResource(R.drawable.ic_chat_voice);
            voiceHintText.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
            if (inputEdit.length() > 0) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
        }
        // 显示/隐藏
        if (emoticonVisible) {
            // Opening hides the keyboard and shows the panel 100 ms later; closing hides the panel
            // and brings the keyboard back at once. The icon and label name the mode that a second
            // tap switches to.
            emoticonIcon.setImageResource(R.drawable.ic_chat_keybord);
            modeLabel.setText("键盘");
            KeyboardUtils.hideKeyboard(activity);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emoticonView.setVisibility(View.VISIBLE);
                    scrollToBottom(true);
                }
            }, 100);
        } else {
            emoticonIcon.setImageResource(R.drawable.ic_chat_emotion);
            modeLabel.setText("表情");
            emoticonView.setVisibility(View.GONE);
            KeyboardUtils.showKeyboard(inputEdit);
            scrollToBottom(true);
        }
    }

    /**
     * With the emoticon panel open, closing it is enough, since opening it hid the keyboard;
     * otherwise the keyboard is hidden. The gift panel is closed in both cases, and the list's
     * touch-down handler calls this method.
     */
    @Override
    public void hideAllPanels() {
        if (this.emoticonVisible) {
            this.emoticonVisible = false;
            this.emoticonIcon.setImageResource(R.drawable.ic_chat_emotion);
            this.emoticonView.setVisibility(View.GONE);
        } else {
            KeyboardUtils.hideKeyboard(this.activity);
        }
        this.giftPanelView.setVisibility(View.GONE);
        this.giftVisible = false;
    }

    /**
     * Stops whatever is playing; when play is true it then plays the row at position, from the
     * cached file named by buildVoiceFileName(cmId) if one exists, or else after downloading
     * item.content on a pool thread. Each result callback clears playingPosition only if it still
     * equals position, so a clip that ends after another row has started leaves the newer row's
     * state alone.
     */
    @Override
    public synchronized void playVoice(final int position, boolean play) {
        try {
            if (this.voicePlayer == null || this.voiceRecorder == null || this.adapter == null) {
                return;
            }
            // 停止当前的播放
            this.voicePlayer.stop();

            if (play) {
                final ChatMessage item = (ChatMessage) this.adapter.getItem(position);
                // 检查本地缓存
                File file = this.voicePlayer.findCachedFile(buildVoiceFileName(item.cmId));
                // 播放本地缓存
                if (file != null) {
                    this.voicePlayer.play(file.getPath(), new AudioPlayer.PlayListener() {
                        @Override
                        public void onResult(boolean succ, int width, int height) {
                            try {
                                if (position == adapter.playingPosition) {
                                    adapter.playingPosition = -1;
                                    adapter.notifyDataSetChanged();
                                    if (!succ) {
                                        ToastUtil.show("语音播放失败");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // 加载缓存
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 下载
                                File file = voicePlayer.downloadFile(item.content, buildVoiceFileName(item.cmId));
                                // After the download, playback starts only if the adapter still
                                // marks this position as playing, so a tap on another row during
                                // the download wins.
                                if (position == adapter.playingPosition) {
                                    if (file == null) {
                                        adapter.playingPosition = -1;
                                        adapter.notifyDataSetChanged();
                                        ToastUtil.show("语音加载失败");
                                    } else {
                                        // 播放语音
                                        voicePlayer.play(file.getPath(), new AudioPlayer.PlayListener() {
                                            @Override
                                            public void onResult(boolean succ, int width, int height) {
                                                try {
                                                    if (position == adapter.playingPosition) {
                                                        adapter.playingPosition = -1;
                                                        adapter.notifyDataSetChanged();
                                                        if (!succ) {
                                                            ToastUtil.show("语音播放失败");
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a message handed over through ChatListener. An image field starting with "chatpic" is
     * a local name from buildPhotoName, so the cached bitmap is saved to a file, compressed,
     * size-checked and uploaded, and the record updated before sending; anything else goes
     * straight to MessageManager.
     */
    @Override
    public void onSendMessage(final ChatMessage message) {
        final String imageUrl = message.image;
        // 本地图片需要上传
        if (imageUrl.startsWith("chatpic")) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    boolean succ = true;
                    // sending turns true just before sendMessage, so an exception after that point
                    // counts as success and one before it as failure.
                    boolean sending = false;
                    try {
                        Bitmap bitmap = ImageCache.load(activity, imageUrl, false);
                        if (bitmap == null) {
                            succ = false;
                        } else {
                            // 保存文件
                            File file = ImageSaver.saveImage(activity, imageUrl, bitmap);
                            if (file == null) {
                                ToastUtil.show("存储空间不足");
                                succ = false;
                            } else {
                                // 压缩
                                if (FileUtil.compressImage(file, 75)) {
                                    if (file.length() > 1024) {
                                        // 上传照片
                                        String result = ServerApi.uploadFile(4, file, "chat.jpg", 0);
                                        if (file != null) {
                                            try {
                                                file.delete();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (ApiClient.checkRcText(result, false)) {
                                            String url = ApiClient.parseData(result).optString("url");
                                            if (TextUtils.isEmpty(url)) {
                                                succ = false;
                                            } else {
                                                // 更新数据库
                                                message.image = url;
                                                MessageStore.updateUrl(message.cmId, url);
                                                // 缓存新文件
                                                ImageCache.cache(activity, url, true, bitmap);
                                                ImageFileUtil.refreshAlbum(activity, url);
                                                // 发送消息，发送异常不算上传失败
                                                sending = true;
                                                chatManager.sendMessage(message);
                                            }
                                        } else {
                                            succ = false;
                                        }
                                    } else {
                                        succ = false;
                                    }
                                } else {
                                    succ = false;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        succ = sending;
                    }
                    // Failures are recorded as in sendPhoto: status -1 in the store, and
                    // onMsgFailed when a listener is set.
                    if (!succ) {
                        MessageStore.updateStatus(message.cmId, 0, -1, null);
                        if (chatManager.chatMessageListener != null) {
                            try {
                                onMsgFailed(message.cmId, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } else {
            // 发送消息
            chatManager.sendMessage(message);
        }
    }

    /**
     * Marks the first in-memory message with this cmId as sent (status 1) and stores retMsg; an
     * unknown cmId changes nothing. The work runs on the UI thread so the method can be called
     * from pool threads.
     */
    @Override
    public void onMsgComplete(final long cmId, final String retMsg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (ChatMessage message : messages) {
                        if (message.cmId == cmId) {
                            message.status = 1;
                            message.retMsg = retMsg;
                            adapter.notifyDataSetChanged();
                            Logger.log(pageName, "onMsgComplete cmId:" + cmId);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs the same search as onMsgComplete but sets status -1; sendPhoto and onSendMessage call
     * it from pool threads.
     */
    @Override
    public void onMsgFailed(final long cmId, final String retMsg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (ChatMessage message : messages) {
                        if (message.cmId == cmId) {
                            message.status = -1;
                            message.retMsg = retMsg;
                            adapter.notifyDataSetChanged();
                            Logger.log(pageName, "onMsgFailed cmId:" + cmId);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only messages whose uid matches this chat are appended and scrolled to; messages for other
     * chats are ignored here.
     */
    @Override
    public void onChatMessage(final ChatMessage message) {
        if (message.uid == uid) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        messages.add(message);
                        adapter.notifyDataSetChanged();
                        scrollToBottom(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Removes the message from the store, from the list and, for type 4, its cached voice file,
     * then rewrites the session summary from the new last message: a voice message shows as
     * "[语音]", otherwise its content and extra are used. An empty chat gets time 0 and empty
     * strings.
     */
    @Override
    public void onMessageDeleted(final ChatMessage message) {
        try {
            // 删除
            MessageStore.delete(message.msgId, message.cmId);
            messages.remove(message);
            adapter.notifyDataSetChanged();
            if (message.type == 4) {
                AudioPlayer.deleteCachedFile(buildVoiceFileName(message.cmId));
            }
            // 更新记录
            ChatRequest request;
            if (messages.size() > 0) {
                ChatMessage lastMessage = messages.get(messages.size() - 1);
                request = new ChatRequest(uid, lastMessage.time, name, head, lastMessage.type == 4 ? "[语音]" : lastMessage.content, lastMessage.extra);
            } else {
                request = new ChatRequest(uid, 0, name, head, "", "");
            }
            ChatSessionManager.getInstance().updateSession(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the in-memory list and redraws; MessageStore is left as it is.
     */
    @Override
    public void refresh() {
        try {
            messages.clear();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first proximity value. A positive reading while earpieceMode is false sets it.
     * Once set, a reading of exactly 0 while a row is playing clears it and stops playback, and
     * 1600 ms later plays from the start whichever row the adapter then marks as playing; a 0
     * reading with nothing playing changes nothing.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float value = event.values[0];
        if (!earpieceMode) {
            if (value > 0) {
                Logger.log(pageName, "扬声器模式");
                earpieceMode = true;
            }
        } else {
            if (value == 0 && adapter.playingPosition != -1) {
                Logger.log(pageName, "听筒模式");
                earpieceMode = false;
                voicePlayer.stop();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playVoice(adapter.playingPosition, true);
                    }
                }, 1600);
            }
        }
    }

    /**
     * Each granted request resumes its action: 2 starts camera capture into the existing
     * photoFile, 3 opens the album, and REQUEST_CODE_PERMISSION_FOR_VOICE runs toggleVoiceMode
     * again. Denials and other codes do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (PermissionUtil.isGranted(grantResults)) {
                    Uri uri = Uri.fromFile(photoFile);
                    CameraUtil.captureImage(activity, 100, uri);
                }
                break;
            case 3:
                if (PermissionUtil.isGranted(grantResults)) {
                    CameraUtil.pickImage(activity, 200);
                }
                break;
            case REQUEST_CODE_PERMISSION_FOR_VOICE:
                if (PermissionUtil.isGranted(grantResults)) {
                    toggleVoiceMode();
                }
                break;
        }
    }

    /**
     * Back first closes an open emoticon panel; only when that panel is closed does chatType 1
     * finish the activity or, for other types, backListener get the call.
     */
    @Override
    public void onBackClick(boolean callBySystem) {
        if (this.emoticonVisible) {
            this.emoticonVisible = false;
            this.emoticonView.setVisibility(View.GONE);
            this.emoticonIcon.setImageResource(R.drawable.ic_chat_emotion);
            modeLabel.setText("表情");
        } else {
            if (this.chatType == 1) {
                activity.finish();
            } else if (backListener != null) {
                backListener.onBack();
            }
        }
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * Undoes the registrations made in initViews and initData, so MessageManager stops calling
     * into this fragment.
     */
    @Override
    protected void releaseResources() {
        chatManager.chatMessageListener = null;
        chatManager.setActivityResultListener(null);
        chatManager.currentChatUid = 0;
    }

    /**
     * Clears the unread count for this uid each time the chat is shown and starts the proximity
     * updates that onPause stops.
     */
    @Override
    public void onResume() {
        super.onResume();
        ChatSessionManager.getInstance().clearUnread(uid);
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Stops playback and resets the playing row, then discards any take in progress through
     * stopRecording(false), and unregisters the sensor before the superclass pauses.
     */
    @Override
    public void onPause() {
        // 停止播放和录音
        if (this.voicePlayer != null) {
            this.voicePlayer.stop();
            if (this.adapter != null) {
                this.adapter.playingPosition = -1;
                this.adapter.notifyDataSetChanged();
            }
        }
        stopRecording(false);
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    /**
     * Releases the recorder created in onCreate before the superclass tears the fragment down.
     */
    @Override
    public void onDestroy() {
        if (this.voiceRecorder != null) {
            this.voiceRecorder.release();
        }
        super.onDestroy();
    }

    /**
     * Routes the six buttons wired in initViews to their actions; the send button sends whatever
     * the input box holds.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v_click_gift:
                toggleGiftPanel();
                break;
            case R.id.v_click_emotion:
                toggleEmoticonPanel();
                break;
            case R.id.v_album:
                openAlbum();
                break;
            case R.id.v_send:
                sendText(inputEdit.getText().toString());
                break;
            case R.id.v_voice:
                toggleVoiceMode();
                break;
            case R.id.v_photo:
                openCamera();
                break;
        }
    }

    /**
     * Handles only RESULT_OK: code 100 is the camera shot from openCamera, and code 200 is an
     * album pick from openAlbum.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 100) {
            // If the camera has not finished writing the file, a pool thread polls every 100 ms,
            // up to 100 times (about 10 s), behind a progress dialog, then sends the photo or
            // reports failure. For example, a file that fills after 1.3 s is sent on the 14th
            // check.
            if (photoFile.length() > 0) {
                sendPhoto(true);
            } else {
                showProgress("", "请稍候...", false);
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 最多等待 10 秒,仍未写入则通知失败
                        for (int i = 0; i < 100; i++) {
                            if (photoFile.length() <= 0) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                break;
                            }
                        }
                        dismissProgress();
                        if (photoFile.length() > 0) {
                            sendPhoto(true);
                        } else {
                            ToastUtil.show("保存照片失败");
                        }
                    }
                });
            }
        } else if (requestCode == 200) {
            // The picked path is copied on a pool thread into a new file named by buildPhotoName,
            // and that copy becomes photoFile for sendPhoto(false); a copy error sets photoFile to
            // null and shows the retry toast.
            final String path = data == null ? null : data.getStringExtra("url");
            if (TextUtils.isEmpty(path)) {
                ToastUtil.show("获取图片失败，请重试");
            } else {
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!TextUtils.isEmpty(path)) {
                                try {
                                    photoFile = ImageFileUtil.createFile(activity, buildPhotoName());
                                    FileUtil.writeStreamToFile(photoFile, new FileInputStream(new File(path)));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    photoFile = null;
                                }
                            }
                            if (photoFile != null) {
                                sendPhoto(false);
                            } else {
                                ToastUtil.show("获取图片失败，请重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show("无法创建文件，请检查SD卡");
                        }
                    }
                });
            }
        }
    }
}
