package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.msg.center.CenterMsgActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message session list with a header for the two summary rows. Type 1 shows the top view, opens
 * chats as pages and sends header taps to CenterMsgActivity. Other types use dialogs and refresh
 * the list when those dialogs report back.
 */
public class MessageListFragment extends BaseFragment implements ChoiceListener, EventListener {

    private int type;
    private ListView listView;
    private View headerView;
    private TextView centerTime, dieTime;
    private TextView countTitle, dieTitle;
    private MessageAdapter2 adapter;
    private View topHighView;
    private List<String> menuItems;
    private ChatSessionManager messageManager = ChatSessionManager.getInstance();

    public static MessageListFragment newInstance(int type) {
        MessageListFragment f = new MessageListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
        }
        initContent(R.layout.fragment_message, false);
    }

    @Override
    protected void initViews() {
        headerView = LayoutInflater.from(activity).inflate(R.layout.view_message_header, null);

        listView = contentView.findViewById(R.id.lv_message);
        centerTime = headerView.findViewById(R.id.tv_center_time);
        dieTime = headerView.findViewById(R.id.tv_die_time);
        countTitle = headerView.findViewById(R.id.tv_count_title);
        dieTitle = headerView.findViewById(R.id.tv_die_title);
        topHighView = headerView.findViewById(R.id.v_top_high);

        if (type == 1) {
            topHighView.setVisibility(View.VISIBLE);
        } else {
            topHighView.setVisibility(View.GONE);
        }

        listView.addHeaderView(headerView);

        menuItems = new ArrayList<>();
        menuItems.add("置顶");
        menuItems.add("删除");

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Position 0 is the header view added in initViews, so only positions from 1 map
                // to adapter items, at position - 1.
                if (position > 0) {
                    ChatRequest element = (ChatRequest) adapter.getItem(position - 1);
                    // Menu entry 0 is relabelled to match the pinned state; onItemAction treats
                    // index 0 as a pin toggle either way.
                    menuItems.set(0, element.pinned ? "取消置顶" : "置顶");

                    // The raw list position, header included, is passed on; onItemAction subtracts
                    // 1 again.
                    DialogFactory.createListDialog(activity, true, position, menuItems, MessageListFragment.this).show();
                }
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    try {
                        ChatRequest chatRequest = (ChatRequest) adapter.getItem(position - 1);
                        Logger.debug(pageName, "onClick:" + chatRequest.toString());
                        if (type == 1) {
                            JSONObject jo = null;
                            // Empty extra means src defaults to 0; a malformed extra throws
                            // JSONException and no chat is opened.
                            if (!TextUtils.isEmpty(chatRequest.extra)) {
                                jo = new JSONObject(chatRequest.extra);
                            }
                            Navigator.openChat(activity, chatRequest.uid, chatRequest.name, chatRequest.head, jo == null ? 0 : jo.optInt("src"));
                        } else {
                            LiveChatDialog dialog = LiveChatDialog.newInstance(chatRequest.uid, chatRequest.name, chatRequest.head,
                                    !TextUtils.isEmpty(chatRequest.extra) ? new JSONObject(chatRequest.extra).optInt("src") : 0);
                            dialog.setListener(new LiveChatDialog.DismissListener() {

                                @Override
                                public void onDismiss() {
                                    // The list is rebuilt when the dialog closes, so changes made
                                    // in the chat show up here.
                                    refreshList();
                                }

                            });
                            dialog.show(getFragmentManagerCompat(), "chat");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        headerView.findViewById(R.id.v_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    startActivity(new Intent(activity, CenterMsgActivity.class).putExtra("type", 1));
                } else {
                    MessageSettingDialog dialog = MessageSettingDialog.newInstance(1);
                    dialog.show(getFragmentManagerCompat(), "message");
                    dialog.setListener(new MessageSettingDialog.OnSettingChangedListener() {
                        @Override
                        public void onSettingChanged() {
                            refreshList();
                        }
                    });
                }
            }
        });

        headerView.findViewById(R.id.v_die_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    startActivity(new Intent(activity, CenterMsgActivity.class).putExtra("type", 2));
                } else {
                    MessageSettingDialog dialog = MessageSettingDialog.newInstance(2);
                    dialog.show(getFragmentManagerCompat(), "diemessage");
                    dialog.setListener(new MessageSettingDialog.OnSettingChangedListener() {
                        @Override
                        public void onSettingChanged() {
                            refreshList();
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void initData() {
        adapter = new MessageAdapter2(activity);
        adapter.setData(messageManager.getSessions(true));
        listView.setAdapter(adapter);

        // This fragment receives onEvent from MessageManager until onDestroy clears it.
        MessageManager.getInstance().chatCallback = this;
        messageManager.setOnClearListener(new ChatSessionManager.OnClearListener() {
            public void onClear() {
                // Triggered from the clear action in MessageTabsFragment's menu; both header
                // badges are hidden along with the sessions.
                ChatSessionManager.getInstance().clearSessions(-1L);
                refreshList();
                TabHostActivity.updateTabPoint(1);
                countTitle.setVisibility(View.GONE);
                dieTitle.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onEvent(int type, String body) {
        // All view and adapter work runs inside the posted runnable, not on the calling thread.
        handler.post(new Runnable() {

            @Override
            public void run() {

                // Unread count under 10000 drives the first header badge; 10001 drives the second
                // one below.
                final int unCount = MessageCounter.getUnreadCount(10000L);

                if (unCount > 0) {
                    countTitle.setVisibility(View.VISIBLE);
                } else {
                    countTitle.setVisibility(View.GONE);
                }

                // Only the first stored message's text is shown; a null or empty store leaves the
                // previous text in place.
                if (MessageStore.getCenterMessages() != null && MessageStore.getCenterMessages().size() > 0) {
                    centerTime.setText(((JumpMessage) MessageStore.getCenterMessages().get(0)).text);
                }

                if (MessageStore.getDieMessages() != null && MessageStore.getDieMessages().size() > 0) {
                    dieTime.setText(((JumpMessage) MessageStore.getDieMessages().get(0)).text);
                }

                final int dieCount = MessageCounter.getUnreadCount(10001L);
                if (dieCount > 0) {
                    dieTitle.setVisibility(View.VISIBLE);
                } else {
                    dieTitle.setVisibility(View.GONE);
                }

                // Sessions with uid 10000 or 10001 are left out of the list because the header
                // rows already stand for them.
                List<ChatRequest> chats = new ArrayList<>();
                List<ChatRequest> _chats = messageManager.getSessions(true);
                if (_chats != null && _chats.size() > 0) {
                    for (int i = 0; i < _chats.size(); i++) {
                        if (_chats.size() > 0) {
                            ChatRequest chatRequest = _chats.get(i);
                            if (chatRequest != null && chatRequest.uid != 10000 && chatRequest.uid != 10001) {
                                chats.add(chatRequest);
                            }

                        }
                    }
                }
                adapter.setData(chats);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onChoice(int position, int index) {
        // Position includes the header, hence the - 1. Index follows menuItems order: 0 toggles
        // pinned, 1 deletes.
        ChatRequest chatRequest = (ChatRequest) adapter.getItem(position - 1);
        switch (index) {
            // 置顶
            case 0:
                if (chatRequest.pinned) {
                    messageManager.setPinned(chatRequest, false);
                } else {
                    messageManager.setPinned(chatRequest, true);
                }
                break;
            // 删除
            case 1:
                messageManager.removeSession(chatRequest.uid);
                MessageManager.getInstance().dispatchStatus(1);
                break;
            default:
                break;
        }
        // Rebuilt with the same filter as refreshList so the two header-backed uids stay out of
        // the list.
        List<ChatRequest> chats = new ArrayList<>();
        List<ChatRequest> _chats = messageManager.getSessions(true);
        if (_chats != null && _chats.size() > 0) {
            for (int i = 0; i < _chats.size(); i++) {
                if (_chats.get(i) != null
                        && _chats.get(i).uid != 10000 && _chats.get(i).uid != 10001) {
                    chats.add(_chats.get(i));
                }
            }
        }
        adapter.setData(chats);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        UiUtils.setLightStatusBar(getActivity());
        // Refreshes on every resume so counts and sessions changed elsewhere appear.
        refreshList();
    }

    @Override
    public void onEvent(BaseFragment from) {
        // Only events coming from TabHostActivity trigger a refresh.
        if (from instanceof TabHostActivity) {
            refreshList();
        }
    }

    /**
     * Same work as the runnable in onEvent(int, String), but run directly on the caller's thread.
     */
    public void refreshList() {

        final int unCount = MessageCounter.getUnreadCount(10000L);

        if (unCount > 0) {
            countTitle.setVisibility(View.VISIBLE);
        } else {
            countTitle.setVisibility(View.GONE);
        }

        if (MessageStore.getCenterMessages() != null && MessageStore.getCenterMessages().size() > 0) {
            centerTime.setText(((JumpMessage) MessageStore.getCenterMessages().get(0)).text);
        }

        if (MessageStore.getDieMessages() != null && MessageStore.getDieMessages().size() > 0) {
            dieTime.setText(((JumpMessage) MessageStore.getDieMessages().get(0)).text);
        }

        final int dieCount = MessageCounter.getUnreadCount(10001L);
        if (dieCount > 0) {
            dieTitle.setVisibility(View.VISIBLE);
        } else {
            dieTitle.setVisibility(View.GONE);
        }

        List<ChatRequest> chats = new ArrayList<>();
        List<ChatRequest> _chats = messageManager.getSessions(true);
        if (_chats != null && _chats.size() > 0) {
            for (int i = 0; i < _chats.size(); i++) {
                ChatRequest chatRequest = _chats.get(i);
                if (chatRequest.uid != 10000 && chatRequest.uid != 10001) {
                    chats.add(chatRequest);
                }
            }
        }
        adapter.setData(chats);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so MessageManager stops calling into this destroyed
        // fragment.
        MessageManager.getInstance().chatCallback = null;
        super.onDestroy();
    }

}
