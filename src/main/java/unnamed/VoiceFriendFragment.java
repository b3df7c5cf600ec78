/*
 * Shows the user's current voice friend and lets them join one by invite code. loadFriendInfo
 * fetches the current entry from UserDataManager, switches between the no-friend and friend views,
 * and fills the head image and name. It runs at the end of initData and again after a successful
 * join. The join dialog runs joinVoiceFriend in a LoadTask and, on success, copies name, head and
 * id from the manager before showing a confirmation. friendId and friendName are shared with the
 * head click, which opens that profile.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.VoiceFriendInfo;

public class VoiceFriendFragment extends BaseFragment {
    private View noFriendView;
    private View friendView;
    private View friendsView;
    private SimpleDraweeView headView;
    private TextView nameText;

    private boolean isFriend;
    private String friendName;
    private String friendHead;
    private long friendId;
    /**
     * Captured once. joinVoiceFriend results are read back from this instance's friendName,
     * friendHead and friendId fields.
     */
    private UserDataManager manager = UserDataManager.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(R.layout.fragment_seung_woo, true);
        UiUtils.setStatusBarFix(activity, contentView);
    }

    @Override
    protected void initViews() {
        // The top-right action opens the rules web page in onClickTopRight.
        setTopRight("声友团", R.drawable.ic_woo_some);
        noFriendView = contentView.findViewById(R.id.v1);
        friendView = contentView.findViewById(R.id.v2);
        headView = (SimpleDraweeView) contentView.findViewById(R.id.iv_head);
        nameText = (TextView) contentView.findViewById(R.id.tv_name);
        friendsView = contentView.findViewById(R.id.v_friends);
        // The friends row is hidden only when meInfo is loaded and its show_friends is false; a
        // null meInfo leaves it visible.
        if(UserDataManager.meInfo != null &&! UserDataManager.meInfo.show_friends){
            friendsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickTopRight(View v) {
        WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/appv220/voicefriend_rule.html"), "声友团玩法");
    }

    @Override
    protected void initData() {
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until loadFriendInfo finds a friend, friendId is 0, while friendName may already
                // hold the fetched name.
                Navigator.openProfile(activity, friendId, friendName);
            }
        });
        contentView.findViewById(R.id.tv_add_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new InputDialog(activity, false, true, "请输入好友的邀请码", "请输入好友的邀请码", 1,
                        "确认", new InputDialog.InputCallback() {
                    @Override
                    public void onConfirm(View v, final InputDialog dialog, EditText inputText) {
                        // An empty code keeps the dialog open with a toast and starts no request.
                        final String inviteCode = inputText.getText().toString();
                        if (TextUtils.isEmpty(inviteCode)) {
                            ToastUtil.show("邀请码不能为空");
                            return;
                        }
                        new LoadTask(activity, false) {

                            @Override
                            protected Object doInBackground() {
                                // inviteCode is final so the anonymous task can capture it.
                                return manager.joinVoiceFriend(inviteCode);
                            }

                            @Override
                            protected void onPostExecute(View view, Object data) {
                                // joinVoiceFriend must return a non-null Boolean, since a null
                                // result fails when unboxed. On false, the dialog stays open and
                                // nothing else changes.
                                if ((boolean) data) {
                                    // The input dialog closes before the confirmation opens, and
                                    // loadFriendInfo then refreshes the views with a new fetch.
                                    dialog.cancel();
                                    isFriend = true;
                                    friendName = manager.friendName;
                                    friendHead = manager.friendHead;
                                    friendId = manager.friendId;
                                    // The confirmation uses the values just copied from the
                                    // manager, not those from the previous fetch.
                                    DialogFactory.createWooAddDialog(activity, friendName, friendHead, friendId).show();
                                    loadFriendInfo();
                                }
                            }
                        };
                    }

                    @Override
                    public void onCancel() {

                    }
                }, false, false, "").show();
            }
                                                                        });

        contentView.findViewById(R.id.v_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFragment(new InviteFragment());
            }
        });
        loadFriendInfo();
    }

    void loadFriendInfo() {
        new LoadTask(activity, false) {

            @Override
            protected Object doInBackground() {
                return UserDataManager.getInstance().fetchVoiceFriendRank();
            }

            @Override
            protected void onPostExecute(View view, Object data) {
                // The result is cast and dereferenced directly, so fetchVoiceFriendRank must
                // return a VoiceFriendInfo here.
                VoiceFriendInfo dataItem = (VoiceFriendInfo) data;
                friendName = dataItem.name;
                friendHead = dataItem.head;
                // A friend_id of 0 shows only the no-friend view and leaves friendId at its
                // previous value. Any other id shows the friend view with the avatar and a joined
                // message naming friendName.
                if (dataItem.friend_id == 0) {
                    isFriend = false;
                    noFriendView.setVisibility(View.VISIBLE);
                    friendView.setVisibility(View.GONE);
                } else {
                    isFriend = true;
                    friendId = dataItem.friend_id;
                    noFriendView.setVisibility(View.GONE);
                    friendView.setVisibility(View.VISIBLE);
                    ImageLoader.loadAvatar(headView,friendHead);
                    nameText.setText("你已成功加入 " + friendName + " 的声友团");
                }

            }
        };
    }


}
