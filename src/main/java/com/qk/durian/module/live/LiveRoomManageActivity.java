/*
 * Shows the room's managers and lets the user add one by typing a numeric id or remove one by
 * tapping its row. The list is fetched in the background when the screen is built and again after
 * each successful add. Each fetch sets the tip and delete labels by whether the list is empty,
 * then hands the list to the adapter. A delete asks for confirmation first. The type read from the
 * launching intent decides which server call removes the manager and whether the tip and divider
 * start visible.
 */
package com.qk.durian.module.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;
import com.qk.durian.view.activity.MyActivity;

import unnamed.BaseRecyclerAdapter;
import unnamed.BaseUserInfo2;
import unnamed.ConfirmDialog;
import unnamed.KickRoomAdapter;
import unnamed.LiveRoomManager;
import unnamed.LoadTask;
import unnamed.ApiResultList;
import unnamed.RecyclerViewConfigurer;
import unnamed.ToastUtil;
import unnamed.UserSession;

public class LiveRoomManageActivity extends MyActivity {

    /**
     * Holds the manager rows: each fetch replaces them through setData, and a successful delete
     * drops one row through removeItem.
     */
    private KickRoomAdapter adapter;
    private XRecyclerView roomManageList;
    /**
     * 提示内容
     */
    private TextView webTipView;
    /**
     * 分割线
     */
    private View webDivider;
    /**
     * 输入框
     */
    private EditText webInput;
    private TextView deleteView;
    /**
     * Stays 0 when the intent has no "type" extra; only the value 2 is tested in this class.
     */
    private int type = 0;
    /**
     * Kept in a field so the background task can parse the same text again after the click handler
     * returns.
     */
    public String userId;

    @Override
    public boolean parseIntent(Intent intent) {
        type = intent.getIntExtra("type", 0);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_live_room_manage);
    }

    @Override
    public void initView() {
        setTitleText("设置管理员");
        roomManageList = findViewById(R.id.rcv_room_manage);

        // The whole list arrives in one fetch, so pull-to-refresh and load-more paging are turned
        // off.
        roomManageList.setPullRefreshEnabled(false);
        roomManageList.setLoadingMoreEnabled(false);
        RecyclerViewConfigurer.setup(this.activity, roomManageList, true);
        adapter = new KickRoomAdapter(this.activity);
        roomManageList.setAdapter(adapter);

        webTipView = (TextView) findViewById(R.id.tv_web);
        webDivider = (View) findViewById(R.id.v_web);
        webInput = (EditText) findViewById(R.id.et_web);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        // This only sets the starting state: every later fetch sets the tip's visibility from
        // whether the list is empty, whatever the type is.
        if (type == 2) {
            webTipView.setVisibility(View.VISIBLE);
            webDivider.setVisibility(View.VISIBLE);
        } else {
            webTipView.setVisibility(View.GONE);
            webDivider.setVisibility(View.GONE);
        }
        findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is checked in two steps. Empty text shows one toast. Text that is not a
                // Java int shows another: "12a" fails, and so does "99999999999", because it
                // overflows int.
                userId = webInput.getText().toString();
                if (TextUtils.isEmpty(userId)) {
                    ToastUtil.show("添加对象不能为空");
                    return;
                }
                try {
                    // The parse only validates here; its value is dropped, and the background call
                    // parses userId again.
                    Integer.parseInt(userId);
                } catch (NumberFormatException e) {
                    ToastUtil.show("添加对象格式不正确");
                    return;
                }
                new LoadTask(activity, "添加中...") {
                    @Override
                    public Object doInBackground() {
                        return LiveRoomManager.getInstance().sendPointOrder(UserSession.getUid(), Integer.parseInt(userId), 10, 0L);
                    }

                    @Override
                    public void onPostExecute(View v, Object res) {
                        boolean isSuccess = (boolean) res;
                        if (isSuccess) {
                            ToastUtil.show("添加成功");
                            // The list is fetched again only after the server accepts the add, so
                            // the new manager shows up; a rejected add leaves the list as it was.
                            new LoadTask(activity, false) {
                                @Override
                                public Object doInBackground() {
                                    return LiveRoomManager.getInstance().getLiveManager();
                                }

                                @Override
                                public void onPostExecute(View v, Object res) {
                                    ApiResultList list = (ApiResultList) res;
                                    // A non-empty list hides the tip and shows the delete label; a
                                    // null or empty list does the opposite. In both cases the list
                                    // is still passed to setData.
                                    if (list != null && list.size() > 0) {
                                        webTipView.setVisibility(View.GONE);
                                        deleteView.setVisibility(View.VISIBLE);
                                    } else {
                                        webTipView.setVisibility(View.VISIBLE);
                                        deleteView.setVisibility(View.GONE);
                                    }
                                    adapter.setData(list);
                                }
                            };
                        }
                    }
                };
            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<BaseUserInfo2>() {
            @Override
            public void onItemClick(View view, BaseUserInfo2 user, int position) {
                new ConfirmDialog(activity, true, true, "提示?", "确定删除管理员？", "确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new LoadTask(activity, "正在删除...") {
                            @Override
                            public Object doInBackground() {

                                // Type 2 sends the removal with the current user's uid and the
                                // target uid; any other type sends only the target uid. Both pass
                                // 11 and 0L.
                                if (type == 2) {
                                    return LiveRoomManager.getInstance().sendPointOrder(UserSession.getUid(), user.uid, 11, 0L);
                                } else {
                                    return LiveRoomManager.getInstance().sendSeatOrder(user.uid, 11, 0L);
                                }

                            }

                            @Override
                            public void onPostExecute(View v, Object res) {
                                // The row is removed locally once the server accepts the delete;
                                // the list is not fetched again after a delete.
                                if (Boolean.TRUE.equals(res)) {
                                    adapter.removeItem(user);
                                }

                            }
                        };
                    }
                }, true).show();
            }
        });
        // This first fetch runs at the end of initView, after the adapter and both click listeners
        // are wired, so its result always has an adapter to fill.
        new LoadTask(activity, true) {
            @Override
            public Object doInBackground() {
                return LiveRoomManager.getInstance().getLiveManager();
            }

            @Override
            public void onPostExecute(View v, Object res) {
                ApiResultList list = (ApiResultList) res;
                if (list != null && list.size() > 0) {
                    webTipView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    webTipView.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.GONE);
                }
                adapter.setData(list);
            }
        };
    }

}
