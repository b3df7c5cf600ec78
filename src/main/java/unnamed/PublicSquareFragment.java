/*
 * Shows a chat-hall feed in a list, lets the user post to it behind a cooldown, and appends
 * messages pushed from the message manager. initData loads the feed, the remaining cooldown and
 * the super-user flag. handleMessage3 then ticks the cooldown once a second through message 1,
 * keeping a countdown label in place of the input until it reaches zero. Pushed messages arrive in
 * onTopicSelected and are applied on the UI thread. autoScroll and atBottom, set by the touch and
 * scroll listeners, decide whether a new row scrolls the list or shows the new-message button.
 * type picks the title-bar layout and what a row tap does.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.gson.PublicSquareInfo;
import com.qk.durian.gson.SquareInClass;

import java.util.ArrayList;
import java.util.List;

/**
 * 公聊大厅
 */

public class PublicSquareFragment extends BaseFragment implements TopicSelectListener {

    /**
     * Comes from the fragment arguments. A value of 1 shows the title bar and closes the activity
     * before opening a room; other values hide the title bar and add list dividers.
     */
    private int type;
    private ListView listView;
    private EditText inputEdit;
    private View sendButton, newMsgButton;
    private SquareAdapter adapter;
    /**
     * Rows shown by the adapter. After any change here, notifyDataSetChanged is called so the list
     * redraws.
     */
    private List<SquareInClass> items;
    private View background;
    private TextView timerText; // 发布聊天前的计时
    /**
     * Counted in seconds. It starts at 180, and initData replaces it with the server's remaining
     * time.
     */
    private long countdown = 3 * 60; // 发布聊天前,不可发送的倒计时
    private View titleBar;
    private boolean hasTitleBar;
    /**
     * While this is true, new rows scroll the list to the end. It is cleared when the user touches
     * the list away from the bottom. It is set again on reaching the bottom or through
     * scrollToPosition.
     */
    protected boolean autoScroll = true;
    protected boolean atBottom;
    /**
     * When true, long-pressing a row offers to delete it.
     */
    boolean superUser;

    public static PublicSquareFragment newInstance(int type) {
        PublicSquareFragment fragment = new PublicSquareFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleMessage3(Message message) {
        switch (message.what) {
            case 1:
                countdown--;
                if (countdown > 0) {
                    timerText.setText(countdown + "秒");
                    handler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    timerText.setVisibility(View.GONE);
                    inputEdit.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
        }
        initContent(R.layout.fragment_public_square, false);
        // Registers for pushed messages; releaseResources clears this registration.
        MessageManager.getInstance().onlineUserListener = this;

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initViews() {
        // Keeps an existing list if the views are built again.
        if (items == null) {
            items = new ArrayList<>();
        }
        titleBar = contentView.findViewById(R.id.v_title);
        background = contentView.findViewById(R.id.v_square_bg);
        listView = contentView.findViewById(R.id.lv_square);

        if (type == 1) {
            hasTitleBar = true;
            titleBar.setVisibility(View.VISIBLE);
            setTopRight("公聊大厅", R.drawable.ic_square_right);
            contentView.findViewById(R.id.v_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.finish();
                }
            });
        } else {
            hasTitleBar = false;
            titleBar.setVisibility(View.GONE);
            listView.setDivider(new ColorDrawable(Color.parseColor("#eeeeee")));
            listView.setDividerHeight(1);
        }

        inputEdit = contentView.findViewById(R.id.et_square_chat);
        sendButton = contentView.findViewById(R.id.v_square_send);
        timerText = contentView.findViewById(R.id.tv_square_time);
        newMsgButton = contentView.findViewById(R.id.v_new_msg);
        newMsgButton.setVisibility(View.GONE);
        adapter = new SquareAdapter(activity, type);
        listView.setAdapter(adapter);
        // The argument is a delay in milliseconds, not a position, so this jumps to the last row
        // at once.
        contentView.findViewById(R.id.v_new_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToPosition(0);
            }
        });
        // Returns false so the list still scrolls normally. A touch or drag that starts away from
        // the bottom stops new messages from pulling the list down.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    if (!atBottom) {
                        autoScroll = false;
                    }
                }
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // At the bottom when the last visible row is the last row. For example, first 5
                // plus 10 visible equals 15 total. An empty list (0 + 0 == 0) also counts as at
                // the bottom.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    atBottom = true;
                    autoScroll = true;
                    setNewMsgVisible(false);
                } else {
                    atBottom = false;
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String message = inputEdit.getText().toString().trim();
                // The checks run in order: cooldown, empty text, fewer than three characters, then
                // text made only of the characters _, # and @. A failed check shows a toast and
                // sends nothing.
                if (countdown > 0) {
                    ToastUtil.show("发送太频繁，请稍后再发哦~");
                    return;
                }
                if (TextUtils.isEmpty(message)) {
                    ToastUtil.show("发布内容不能为空");
                    return;
                }
                if (message.length() < 3) {
                    ToastUtil.show("请至少输入3个字");
                    return;
                }
                // Matches only when every character is _, # or @. For example, "@@#" is rejected
                // but "@a#" passes.
                if (message.matches("^[_#@]+$")) {
                    ToastUtil.show("当前为纯特殊字符,");
                    return;
                }
                new LoadTask(activity, true, "发布中...") {
                    @Override
                    protected Object doInBackground() {
                        return LiveRoomManager.getInstance().submitSquareContent(message);
                    }

                    @Override
                    protected void onPostExecute(View buddyListView, Object result) {
                        Boolean ret = (Boolean) result;
                        if (ret) {
                            // On success, the 180-second cooldown restarts. The input is swapped
                            // for the timer label, and the first tick is sent right away, so the
                            // label shows 179.
                            countdown = 180;
                            inputEdit.setText("");
                            timerText.setVisibility(View.VISIBLE);
                            inputEdit.setVisibility(View.GONE);
                            KeyboardUtils.hideKeyboard(inputEdit);
                            handler.sendEmptyMessage(1);
                        }
                    }
                };

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // If the keyboard is open, a tap only closes it and does not open the row.
                if (KeyboardUtils.isKeyboardShowing(activity, inputEdit)) {
                    KeyboardUtils.hideKeyboard(inputEdit);
                } else {
                    if (!items.get(position).is_online) {
                        ToastUtil.show("当前直播已结束");
                        return;
                    }
                    if (items != null && items.size() > 0) {
                        //点击当前直播间 不进
                        if (type == 2 && LiveRoomManager.getInstance().roomId == items.get(position).in_room_id) {
                            ToastUtil.show("已在当前房间");
                        } else if (type == 1) {
                            activity.finish();
                            Navigator.openLiveRoom(activity, items.get(position).in_room_id, type);
                        }
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Always returns true, which consumes the long press so no item click follows.
                // Only super users get the delete confirmation.
                if (superUser) {
                    final SquareInClass target = items.get(position);
                    new ConfirmDialog(activity, true, "提示", "确认删除该条大厅消息吗？", "取消", "确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            new LoadTask(activity, "删除中...", true) {
                                @Override
                                protected Object doInBackground() {
                                    // target.id tells the server which hall message to delete.
                                    return BlackListApi.getInstance().superAction(UserSession.getUid(), 0, 5, "", 0, 0L, "", target.id);
                                }

                                @Override
                                protected void onPostExecute(View chatLayout, Object result) {
                                    Boolean ret = (Boolean) result;
                                    if (ret) {
                                        ToastUtil.show("删除成功");
                                        // Removes the row captured at long-press time once the
                                        // server reports success.
                                        items.remove(target);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            };

                        }
                    }, true).show();
                }
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        new LoadTask(activity, hasTitleBar) {
            @Override
            protected Object doInBackground() {
                return LiveRoomManager.getInstance().fetchPublicSquare();
            }

            @Override
            protected void onPostExecute(View view, Object result) {
                PublicSquareInfo info = (PublicSquareInfo) result;
                // The server time is in milliseconds and is truncated to seconds; for example,
                // 45500 becomes 45.
                countdown = info.time / 1000;
                items = info.list;
                superUser = info.is_super;
                adapter.setData(items);
                adapter.notifyDataSetChanged();
                // Delay 0 selects the last row right away. This only has an effect once the list
                // holds more than one row.
                scrollToPosition(0);
                // The ticking starts only when time remains. Otherwise the input stays visible.
                if (countdown > 0) {
                    timerText.setVisibility(View.VISIBLE);
                    inputEdit.setVisibility(View.GONE);
                    handler.sendEmptyMessage(1);
                }
            }
        };
    }

    @Override
    public void onTopicSelected(final ChatMessage2 msg) {
        // Only pushes of type 1012 are turned into hall rows; any other type is ignored.
        if (msg.messageType == 1012) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Copies the pushed fields into a new row. The level values are cast to
                        // int.
                        SquareInClass sic = new SquareInClass();
                        sic.head = msg.head;
                        sic.charm_level = (int) msg.charmLevel;
                        sic.content = msg.content;
                        sic.gender = msg.gender;
                        sic.in_room_id = msg.roomId;
                        sic.nick_name = msg.nickname;
                        sic.uid = msg.uid;
                        sic.wealth_level = (int) msg.wealthLevel;
                        sic.time = msg.squareTime;
                        sic.id = msg.squareId;
                        items.add(sic);

                        // Scrolls or shows the button when autoScroll is on, when msg.serverTime
                        // equals the current uid, or when the list has grown past 99 rows. Before
                        // that, the oldest rows are dropped from the front until 99 remain; for
                        // example, 101 rows lose the first two.
                        if (autoScroll || msg.serverTime == UserSession.getUid() || items.size() > 99) {
                            if (items.size() > 99) {
                                while (items.size() > 99) {
                                    items.remove(0);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            if (autoScroll) {
                                listView.smoothScrollToPosition(adapter.getCount() - 1);
                            } else {
                                setNewMsgVisible(true);
                            }
                        } else {
                            // When the list is not auto-scrolling, the new-message button shows
                            // that rows arrived below the current view.
                            if (!autoScroll) {
                                setNewMsgVisible(true);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    @Override
    public void onClickTopRight(View v) {
        WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/butterfly_h5/hall_use.html"), "公聊规则");
    }

    /**
     * The null check covers calls made before initViews has found the button.
     */
    protected void setNewMsgVisible(boolean visible) {
        if (newMsgButton != null) {
            newMsgButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides the new-message button and turns autoScroll back on. It then selects the last row,
     * either after delay milliseconds or at once when delay is 0. Nothing happens when the list
     * has one row or fewer, and any exception is swallowed.
     */
    protected void scrollToPosition(int delay) {
        try {
            setNewMsgVisible(false);
            if (listView != null && listView.getCount() > 1) {
                autoScroll = true;

                if (delay > 0) {
                    listView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listView.setSelection(adapter.getCount() - 1);
                            } catch (Exception e) {
                            }
                        }
                    }, delay);
                } else {
                    listView.setSelection(adapter.getCount() - 1);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void releaseResources() {
        // Unregisters so pushes stop reaching this fragment after release.
        MessageManager.getInstance().onlineUserListener = null;
    }

}
