/*
 * Shows a live room inside its activity by loading the room config through the LiveRoomManager
 * singleton, then placing a LiveModeViewFun in the container. The config is loaded on the thread
 * pool and the view work runs on the UI thread. The first load runs in initData and reaches
 * showRoomMode. A room switch arrives through RoomListener.onRoom and follows a near-copy of that
 * path. The manager can also trigger showRoomMode through its ShowListener. An ended room leads to
 * leaveRoom, and a password-protected room binds the view only after the password is checked in
 * the background. The static LiveRoomActivity.modeView and roomKey are shared with the activity.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qk.durian.R;
import com.qk.durian.module.live.LiveEndActivity;
import com.qk.durian.module.live.room.LiveModeViewFun;
import com.qk.durian.module.live.room.LiveRoomActivity;

/**
 * 房间Fragment
 */
public class LiveRoomFragment extends BaseFragment {

    private RelativeLayout videoContainer;
    public long liveId;

    /**
     * liveId travels in the arguments bundle, which Android restores when the fragment is
     * recreated; onCreate reads it back.
     */
    public static LiveRoomFragment newInstance(long liveId) {
        LiveRoomFragment fragment = new LiveRoomFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("liveId", liveId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            liveId = bundle.getLong("liveId");
        }
        initContent(R.layout.fragment_live_room, false);
    }

    @Override
    protected void initViews() {
        // Container into which each mode view is inflated and added.
        videoContainer = (RelativeLayout) contentView.findViewById(R.id.v_mode);

        // Lets the manager ask for the room view to be rebuilt, for example after the config
        // changes.
        roomManager.setShowListener(new LiveRoomManager.ShowListener() {
            @Override
            public void onShow() {
                showRoomMode();
            }
        });
    }

    /**
     * Field initializers run during construction, so roomManager is set before onCreate and
     * initViews use it.
     */
    private LiveRoomManager roomManager = LiveRoomManager.getInstance();

    @Override
    public void onDestroy() {
        // Both listeners are cleared so the singleton stops calling into this fragment after it is
        // destroyed.
        roomManager.setShowListener(null);
        roomManager.setRoomListener(null);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        // loadRoomConfig blocks, so it runs on the pool. showRoomMode is entered from this
        // background thread and only switches to the UI thread after its permission check.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (roomManager.loadRoomConfig(liveId)) {
                    showRoomMode();
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	((LiveRoomActivity)activity).hideLoading();
                            // The manager's errorMessage is shown when present; otherwise a
                            // generic failure text is shown, and the same text is passed to
                            // leaveRoom.
                            Toast.makeText(activity,
                                    TextUtils.isEmpty(roomManager.errorMessage) ? "进入房间失败" : roomManager.errorMessage, Toast.LENGTH_LONG)
                                    .show();
                            ((LiveRoomActivity)activity).leaveRoom(TextUtils.isEmpty(roomManager.errorMessage) ? "进入房间失败" : roomManager.errorMessage);
                        }
                    });
                }
            }
        });

        // Switching rooms updates liveId first, so the reload and every later password or end
        // callback use the new room.
        LiveRoomManager.getInstance().setRoomListener(new LiveRoomManager.RoomListener() {
            @Override
            public void onRoom(final long roomId) {
                liveId = roomId;
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (roomManager.loadRoomConfig(liveId)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // For a room that has ended, the activity leaves and
                                    // timeListener, when set, receives the room id; no end screen
                                    // is opened on this path.
                                    if (roomManager.finishFlag) {
                                        ((LiveRoomActivity) activity).leaveRoom("直播已结束");
                                        if (LiveRoomManager.getInstance().timeListener != null)
                                            LiveRoomManager.getInstance().timeListener.onTime(liveId);
                                        return;
                                    }
                                    // Unlike showRoomMode, this path keeps an existing mode view
                                    // and inflates one only when none exists.
                                    if (LiveRoomActivity.modeView == null) {
                                        LiveRoomActivity.modeView = (LiveModeViewFun) View.inflate(activity, R.layout.view_live_mode_fun, null);
                                        videoContainer.addView(LiveRoomActivity.modeView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                    }
                                    // A password room binds only after a correct password. The
                                    // dialog takes numeric input, and cancelling or closing it
                                    // leaves the room.
                                    if (roomManager.passwordSet) {
                                        new InputDialog(activity, false, true, "请输入密码", "密码", InputType.TYPE_CLASS_NUMBER, "确认", new InputDialog.InputCallback() {
                                            @Override
                                            public void onConfirm(View view, final InputDialog dialog, EditText editText) {
                                                // Empty input shows a hint and keeps the dialog
                                                // open.
                                                if (editText.length() == 0) {
                                                    ToastUtil.show("请输入密码");
                                                    return;
                                                }
                                                final String password = editText.getText().toString();
                                                new LoadTask(activity) {

                                                    @Override
                                                    protected Object doInBackground() {
                                                        // The password is checked in the background.
                                                        // respContent is the Boolean result of
                                                        // livePassword.
                                                        return roomManager.livePassword(liveId, password);
                                                    }

                                                    @Override
                                                    protected void onPostExecute(View view, Object respContent) {
                                                        // respContent is cast straight to Boolean. On
                                                        // success the password is kept in roomKey for the
                                                        // activity and the view is bound; otherwise the tip
                                                        // is shown and the room is left.
                                                        if ((Boolean) respContent) {
                                                            dialog.cancel();
                                                            LiveRoomActivity.roomKey = password;
                                                            LiveRoomActivity.modeView.bindActivity(activity);
                                                        } else {
                                                            Toast.makeText(activity, roomManager.tipMessage, Toast.LENGTH_LONG).show();
                                                            ((LiveRoomActivity) activity).leaveRoom("退出房间");
                                                        }
                                                    }
                                                };
                                            }

                                            // Cancelling and closing the dialog both leave the
                                            // room.
                                            @Override
                                            public void onCancel() {
                                                ((LiveRoomActivity) activity).leaveRoom("退出房间");
                                            }
                                        }, false, true, "").setCloseListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                ((LiveRoomActivity) activity).leaveRoom("退出房间");
                                            }
                                        }, true).show();
                                    } else {
                                        // A room without a password binds the mode view at once.
                                        LiveRoomActivity.modeView.bindActivity(activity);
                                    }
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                	((LiveRoomActivity)activity).hideLoading();
                                    Toast.makeText(activity,
                                            TextUtils.isEmpty(roomManager.errorMessage) ? "进入房间失败" : roomManager.errorMessage, Toast.LENGTH_LONG)
                                            .show();
                                    ((LiveRoomActivity)activity).leaveRoom(TextUtils.isEmpty(roomManager.errorMessage) ? "进入房间失败" : roomManager.errorMessage);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private void showRoomMode() {
        // Returns without showing anything when the permission check fails, leaving the room view
        // unbound.
        if (!MicController.checkPermission(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An ended room also opens LiveEndActivity, but only while the fragment is still
                // attached, because startActivity needs a host.
                if (roomManager.finishFlag) {
                    ((LiveRoomActivity) activity).leaveRoom("直播已结束");
                    if (isAdded()) startActivity(new Intent(activity, LiveEndActivity.class).putExtra("type", 2).putExtra("roomId", liveId));
                    return;
                }
                // The previous mode view is removed, then a new one is inflated and added,
                // replacing the static reference.
                if (LiveRoomActivity.modeView != null) {
                    videoContainer.removeView(LiveRoomActivity.modeView);
                }
                LiveRoomActivity.modeView = (LiveModeViewFun) View.inflate(activity, R.layout.view_live_mode_fun, null);
                videoContainer.addView(LiveRoomActivity.modeView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                // Same password flow as the room-switch path, except that a wrong password leaves
                // without showing tipMessage.
                if (roomManager.passwordSet) {
                    new InputDialog(activity, false, true, "请输入密码", "密码", InputType.TYPE_CLASS_NUMBER, "确认", new InputDialog.InputCallback() {
                        @Override
                        public void onConfirm(View view, final InputDialog dialog, EditText editText) {
                            if (editText.length() == 0) {
                                ToastUtil.show("请输入密码");
                                return;
                            }
                            final String password = editText.getText().toString();
                            new LoadTask(activity) {

                                @Override
                                protected Object doInBackground() {
                                    return roomManager.livePassword(liveId, password);
                                }

                                @Override
                                protected void onPostExecute(View view, Object respContent) {
                                    // On success the password is stored in roomKey before binding,
                                    // so the activity can use it for the room.
                                    if ((Boolean) respContent) {
                                        dialog.cancel();
                                        LiveRoomActivity.roomKey = password;
                                        LiveRoomActivity.modeView.bindActivity(activity);
                                    } else {
                                        ((LiveRoomActivity) activity).leaveRoom("退出房间");
                                    }
                                }
                            };
                        }

                        @Override
                        public void onCancel() {
                            ((LiveRoomActivity) activity).leaveRoom("退出房间");
                        }
                    }, false, true, "").setCloseListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((LiveRoomActivity) activity).leaveRoom("退出房间");
                        }
                    }, true).show();
                } else {
                    // A room without a password binds the freshly inflated view right away.
                    LiveRoomActivity.modeView.bindActivity(activity);
                }
            }
        });
    }
}
