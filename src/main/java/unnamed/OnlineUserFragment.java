/*
 * Lists the users online in the current live room and opens a user card when one is tapped.
 * initViews hooks two LiveRoomManager listeners: a mode listener that rewrites the online count
 * and the adapter's mode, and a clear listener that reloads the list and closes the card. initData
 * waits 1.5 seconds, fetches the users, picks a mode for the viewer and builds a new
 * OnlineUserAdapter. onRefresh needs that adapter, while onModeChanged skips its update until the
 * adapter exists. showUserCard fetches a profile on ThreadPool, then on the handler fills and
 * shows one CustomDialog that is kept for every card.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.LiveOnlineUserInfo;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;
import com.qk.durian.module.me.ProfileActivity;

public class OnlineUserFragment extends BaseFragment implements XRecyclerView.LoadingListener {
    private XRecyclerView onlineList;
    private OnlineUserAdapter userAdapter;
    private LiveRoomManager liveManager = LiveRoomManager.getInstance();
    private TextView numberText;
    /**
     * One dialog instance shared by every card; it is created on first use in showUserCard and
     * only rebound after that.
     */
    protected CustomDialog liveUserDialog;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(R.layout.fragment_live_online, false);
    }

    protected void initViews() {
        onlineList = (XRecyclerView) contentView.findViewById(R.id.rcv_online_user);
        numberText = (TextView) contentView.findViewById(R.id.tv_online_number);
        RecyclerViewConfigurer.setup(activity, onlineList, true);
        onlineList.setPullRefreshEnabled(true);
        onlineList.setLoadingMoreEnabled(false);
        onlineList.setLoadingListener(this);

        LiveRoomManager.getInstance().setModeListener(new LiveRoomManager.ModeListener() {
            @Override
            public void onModeReset(int i) {
                // The count shown is i as passed, whereas initData and onRefresh count the fetched
                // list.
                numberText.setText("在线 ( " + i + " ) ");
            }

            @Override
            public void onModeChanged(int i) {
                // Maps the manager's mode to the adapter's: 3 gives 2, 2 gives 1, and anything
                // else gives 1000.
                int mode = 1000;
                if (i == 3) {
                    mode = 2;
                } else if (i == 2) {
                    mode = 1;
                }

                // Before the first delayed load finishes there is no adapter, so the new mode is
                // dropped rather than stored.
                if (userAdapter != null) {
                    userAdapter.setMode(mode);
                    userAdapter.notifyDataChanged();
                }
            }
        });


        LiveRoomManager.getInstance().setClearListener(new LiveRoomManager.ClearListener() {
            @Override
            public void onClear() {
                // Reloads from scratch, which builds a fresh adapter after the same delay, then
                // closes any open card.
                initData();

                if (liveUserDialog != null) {
                    liveUserDialog.cancel();
                }
            }
        });

    }

    protected void initData() {
        // 延迟 1.5 秒再加载在线列表
        handler.postDelayed(new Runnable() {
            public void run() {
                new LoadTask(activity, false) {
                    protected Object doInBackground() {
                        return liveManager.fetchOnlineUsers();
                    }

                    protected void onPostExecute(View view, Object data) {
                        final LiveOnlineUserInfo listInfo = (LiveOnlineUserInfo) data;
                        // Defaults to 1000. It becomes 1 when the viewer's uid equals roomId, and
                        // 2 when the response's identity is 1; identity wins over the owner check
                        // because it is tested second.
                        int mode = 1000;
                        if (UserSession.getUid() == liveManager.roomId) {
                            mode = 1;
                        }

                        if (listInfo.identity == 1) {
                            mode = 2;
                        }

                        // An empty or null list leaves the previous count text in place.
                        if (listInfo.list != null && listInfo.list.size() > 0) {
                            numberText.setText("在线 ( " + listInfo.list.size() + " ) ");
                        }

                        // A new adapter replaces any earlier one on each initData, and
                        // onModeChanged and onRefresh then work on this one.
                        userAdapter = new OnlineUserAdapter(activity, mode, new OnlineUserAdapter.UserClickListener() {
                            @Override
                            public void onUserClick(long uid) {
                                showUserCard(uid);
                            }
                        }, liveManager.roomId);
                        onlineList.setAdapter(userAdapter);
                        userAdapter.setData(listInfo.list);
                    }
                };
            }
        }, 1500);
    }

    protected void showUserCard(final long uid) {
        // Zero and negative uids are rejected with a toast before any fetch.
        if (uid <= 0) {
            ToastUtil.show("星桃号错误");
            return;
        }

        ThreadPool.execute(new Runnable() {
            public void run() {
                // Fetched on ThreadPool; only the view work below is posted back through handler.
                final BaseUserInfo2 info = NameplateManager.getInstance().getProfile(liveManager.roomId, uid);
                // A null profile, or one for a different uid, is dropped without showing anything.
                if ((info == null) || (info.uid != uid)) {
                    return;
                }


                handler.post(new Runnable() {
                    public void run() {
                        // Built once and reused afterwards, so every view state and listener below
                        // is set again on each show to clear the previous user's state.
                        if (liveUserDialog == null) {
                            liveUserDialog = new CustomDialog(activity, true, R.layout.dialog_live_user);
                            liveUserDialog.requestNoTitle();
                            liveUserDialog.findViewById(R.id.v_out).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    liveUserDialog.cancel();
                                }
                            });
                        }

                        synchronized (liveUserDialog) {
                            SimpleDraweeView headView = (SimpleDraweeView) liveUserDialog.findViewById(R.id.iv_head);
                            TextView nameText = (TextView) liveUserDialog.findViewById(R.id.tv_name);
                            final TextView followText = (TextView) liveUserDialog.findViewById(R.id.tv_follow);
                            TextView atText = (TextView) liveUserDialog.findViewById(R.id.tv_at);
                            TextView proifleText = (TextView) liveUserDialog.findViewById(R.id.tv_profile);
                            TextView giveText = (TextView) liveUserDialog.findViewById(R.id.tv_give);
                            final View view = liveUserDialog.findViewById(R.id.v_line_give);
                            TextView numberText = (TextView) liveUserDialog.findViewById(R.id.tv_user_id);

                            // Shows suid when it is non-zero and falls back to uid otherwise.
                            if (info.suid != 0) {
                                numberText.setText("ID: " + info.suid);
                            } else {
                                numberText.setText("ID: " + uid);
                            }

                            // The follow button is hidden on the viewer's own card and made
                            // visible otherwise, since the reused dialog keeps its last state.
                            if (uid == UserSession.getUid()) {
                                followText.setVisibility(View.GONE);
                            } else {
                                followText.setVisibility(View.VISIBLE);
                            }

                            ImageLoader.loadAvatar(headView, Navigator.toImageUrl(info.head), DensityUtil.dp(8), 1);
                            NameplateManager.getInstance().bindUserInfoLongClick(activity, headView, uid, info.name);
                            nameText.setText(info.name);
                            View v_sex = liveUserDialog.findViewById(R.id.v_sex);
                            UiUtils.setSexBackground(info.gender, v_sex);
                            View bgSex = liveUserDialog.findViewById(R.id.v_bg_sex);
                            // Gender 1 gets the blue background, and any other value gets the red
                            // one.
                            if (info.gender == 1) {
                                bgSex.setBackgroundResource(R.drawable.shape_blue_round5);
                            } else {
                                bgSex.setBackgroundResource(R.drawable.shape_red_round5);
                            }

                            TextView tvAge = (TextView) liveUserDialog.findViewById(R.id.tv_age);
                            tvAge.setText("" + Navigator.getAge(info.birthday));
                            UiUtils.setWealthLevel(info.wealthLevel, (View) liveUserDialog.findViewById(R.id.v_wealth_level));
                            UiUtils.setCharmLevel(info.charmLevel, (View) liveUserDialog.findViewById(R.id.v_charm_level));
                            UiUtils.hideView(info.wealthLevel,info.gender,liveUserDialog.findViewById(R.id.v_level_title));

                            // flwState 0 or 1 arms the follow button, and any higher value shows
                            // the followed state. Once followUser runs its callback, flwState
                            // becomes 3 when BlackListApi reports isMutual and 2 otherwise, and
                            // the button is disabled so it cannot be tapped twice.
                            if (info.flwState <= 1) {
                                followText.setText("关注");
                                followText.setEnabled(true);
                                followText.setBackgroundResource(R.drawable.shape_ef508e_bian_round50);
                                followText.setTextColor(Color.parseColor("#ffffff"));
                                followText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Navigator.followUser(activity, uid, true, new Runnable() {
                                            @Override
                                            public void run() {
                                                // Any exception while updating the state and button
                                                // is printed and otherwise ignored.
                                                try {
                                                    if (BlackListApi.getInstance().isMutual) {
                                                        info.flwState = 3;
                                                    } else {
                                                        info.flwState = 2;
                                                    }

                                                    followText.setText("已关注");
                                                    followText.setBackgroundResource(R.drawable.shape_f4f4f4_round50);
                                                    followText.setTextColor(Color.parseColor("#999999"));
                                                    followText.setEnabled(false);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, null, true);
                                    }
                                });
                            } else {
                                followText.setText("已关注");
                                followText.setBackgroundResource(R.drawable.shape_f4f4f4_round50);
                                followText.setTextColor(Color.parseColor("#999999"));
                                followText.setEnabled(false);
                            }

                            atText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Closes the card, calls the manager's hide listener, then
                                    // passes the name to the message listener's onText; each
                                    // listener is skipped when unset.
                                    if (liveUserDialog != null) {
                                        liveUserDialog.cancel();
                                    }

                                    if (liveManager.hideListener != null) {
                                        liveManager.hideListener.onHide();
                                    }

                                    if (liveManager.messageListener != null) {
                                        liveManager.messageListener.onText(info.name);
                                    }
                                }
                            });

                            proifleText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opens ProfileActivity directly with uid and name extras,
                                    // unlike the rank lists, which go through
                                    // Navigator.openProfile.
                                    Intent progile = new Intent(activity, ProfileActivity.class);
                                    progile.putExtra("uid", uid);
                                    progile.putExtra("name", info.name);
                                    activity.startActivity(progile);
                                }
                            });

                            liveUserDialog.findViewById(R.id.tv_message).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Chatting with oneself is refused with a toast.
                                    if (uid == UserSession.getUid()) {
                                        ToastUtil.show("不能和自己聊天");
                                        return;
                                    }

                                    Navigator.openChat(activity, info.uid, info.name, info.head, 0);
                                }
                            });

                            liveUserDialog.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Maps the viewer's role to the menu's user type: role 2 gives
                                    // 1, role 3 gives 2, and any other role gives 4. The target's
                                    // status == 1 and its mute flag go along with it.
                                    int userType = 4;
                                    if (liveManager.role == 2) {
                                        userType = 1;
                                    } else if (liveManager.role == 3) {
                                        userType = 2;
                                    }

                                    DialogFactory.showMemberMenu(activity, userType, uid, liveManager.roomId, info.status == 1, info.name, info.mute);
                                }
                            });

                            // The give button and its divider are shown only when the target is
                            // the room owner (uid equals roomId) or has status 1, and is not the
                            // viewer; every other case hides both.
                            if ((uid == liveManager.roomId) || (info.status == 1)) {
                                if (uid != UserSession.getUid()) {
                                    view.setVisibility(View.VISIBLE);
                                    giveText.setVisibility(View.VISIBLE);

                                    giveText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (liveUserDialog != null) {
                                                liveUserDialog.cancel();
                                            }

                                            if (liveManager.hideListener != null) {
                                                liveManager.hideListener.onHide();
                                            }

                                            if (liveManager.messageListener != null) {
                                                // Same close-and-hide steps as the @ button, but
                                                // onMessage receives the uid as well as the name.
                                                liveManager.messageListener.onMessage(uid, info.name);
                                            }
                                        }
                                    });
                                } else {
                                    view.setVisibility(View.GONE);
                                    giveText.setVisibility(View.GONE);
                                }

                            } else {
                                view.setVisibility(View.GONE);
                                giveText.setVisibility(View.GONE);
                            }

                            // show is called on the reused dialog each time, after all fields and
                            // listeners are bound.
                            liveUserDialog.show();
                        }
                    }
                });
            }
        });
    }

    public void onRefresh() {
        // Same fetch as initData but without the delay, binding into the existing adapter, so
        // initData must have created userAdapter first.
        new LoadTask(activity, false) {
            protected Object doInBackground() {
                return liveManager.fetchOnlineUsers();
            }

            protected void onPostExecute(View view, Object data) {
                LiveOnlineUserInfo listInfo = (LiveOnlineUserInfo) data;
                if (listInfo.list != null && listInfo.list.size() > 0) {
                    numberText.setText("在线 ( " + listInfo.list.size() + " ) ");
                }

                userAdapter.setData(listInfo.list);
                // refreshComplete runs both here and in onError, so the pull-to-refresh indicator
                // stops either way.
                onlineList.refreshComplete();
            }

            protected void onError(View view) {
                onlineList.refreshComplete();
            }
        };
    }

    public void onLoadMore() {

    }
}
