/*
 * Lists the users kicked from the current live room and lets the user remove entries from that
 * list. loadInBackground fetches the first page with getRoomKickList(0L), and onLoadComplete binds
 * it. Later pages use the timestamp of the last loaded user as their cursor. Tapping an item asks
 * for confirmation, then sends a seat order or a seat cancel with code 8, depending on isSelfRoom,
 * and removes the item from the adapter.
 */
package com.qk.durian.module.live;

import android.os.Bundle;
import android.view.View;

import com.qk.durian.R;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;
import com.qk.durian.view.activity.MyActivity;

import java.util.List;

import unnamed.LoadTask;
import unnamed.BaseRecyclerAdapter;
import unnamed.ConfirmDialog;
import unnamed.ApiResultList;
import unnamed.KickRoomAdapter;
import unnamed.BaseUserInfo2;
import unnamed.ListTask;
import unnamed.LiveRoomManager;
import unnamed.RecyclerViewConfigurer;
import unnamed.ToastUtil;

public class LiveKickRoomActivity extends MyActivity {
    /**
     * The loaded users; load-more appends to this list and then calls notifyDataSetChanged on the
     * adapter.
     */
    private List<BaseUserInfo2> kickUsers;
    private KickRoomAdapter kickAdapter;
    private XRecyclerView kickList;
    private LiveRoomManager roomService = LiveRoomManager.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_kick_room);
    }

    @Override
    public void initView() {
        setTitleText("踢出房间");

        kickList = (XRecyclerView) findViewById(R.id.rcv_kick_room);
        RecyclerViewConfigurer.setup(activity, kickList, true);

        kickAdapter = new KickRoomAdapter(activity);
        kickList.setAdapter(kickAdapter);
        kickList.setPullRefreshEnabled(false);

        kickAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(final View view, Object item, int position) {
                final BaseUserInfo2 item1 = (BaseUserInfo2) item;
                ConfirmDialog confirmDialog = new ConfirmDialog(activity, true, true,
                        "确认删除?",
                        "从列表删除后，用户可正常进入房间",
                        "确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new LoadTask(activity, "正在删除...") {
                            @Override
                            public Object doInBackground() {
                                // In the user's own room this sends sendSeatOrder, and otherwise
                                // sendSeatCancel, each with the user's uid, 8 and 0L.
                                if (roomService.isSelfRoom()) {
                                    return roomService.sendSeatOrder(item1.uid, 8, 0L);
                                } else {
                                    return roomService.sendSeatCancel(item1.uid, 8, 0L);
                                }
                            }

                            @Override
                            public void onPostExecute(View loadingView, Object loadedData) {
                                // onPostExecute removes the item without reading loadedData.
                                kickAdapter.removeItem(item1);
                            }
                        };
                    }
                }, true);
                confirmDialog.show();
            }
        });
    }

    @Override
    public void initData() {
        startLoad(null, false, 0, "暂无踢出房间的用户");
    }

    @Override
    public Object loadInBackground() {
        // 0L asks for the first page, and the result is kept in kickUsers so load-more can read
        // the last entry's timestamp.
        kickUsers = roomService.getRoomKickList(0L);
        return kickUsers;
    }

    @Override
    public void onLoadComplete(Object loadedData) {
        kickAdapter.setData(kickUsers);

        // Load-more is switched on only after the first page arrives. The listener is registered
        // here so that it pages from the kickUsers just loaded.
        kickList.setLoadingMoreEnabled(true);
        kickList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                new ListTask(activity, kickList, false) {
                    @Override
                    public Object doInBackground() {
                        // The last loaded user's timestamp is the paging cursor. If the last entry
                        // has timestamp T, the next request is getRoomKickList(T).
                        return roomService
                                .getRoomKickList(kickUsers.get(kickUsers.size() - 1).timestamp);
                    }

                    @Override
                    public void onLoaded(Object loadedData) {
                        ApiResultList dataResult = (ApiResultList) loadedData;
                        // An empty page ends paging with a toast and turns off load-more. Any
                        // other page is appended, and the adapter is refreshed.
                        if (dataResult.isNoDate()) {
                            ToastUtil.show("无更多内容");
                            kickList.setLoadingMoreEnabled(false);
                        } else {
                            kickUsers.addAll(dataResult);
                            kickAdapter.notifyDataSetChanged();
                        }
                    }
                };
            }
        });
    }
}
