/*
 * Shows the end-of-live summary in one of two modes, picked by the "type" extra. Type 1 is the
 * host view, filled straight from the ChatUtils.currentRoom statistics and its giveItems list. Any
 * other type is the viewer view: it loads LiveFinishInfo for roomId through LiveRoomManager and
 * shows the host's title, start time and duration, avatar, a recommended list and a follow button.
 * onRelease clears ChatUtils.currentRoom, so the host view relies on that room still being set
 * when this screen builds its views.
 */
package com.qk.durian.module.live;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.LiveFinishInfo;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;
import com.qk.durian.view.activity.MyActivity;

import unnamed.LoadTask;
import unnamed.BlackListApi;
import unnamed.ChatUtils;
import unnamed.ContributionAdapter;
import unnamed.Home220Adapter;
import unnamed.ImageLoader;
import unnamed.LiveRoomManager;
import unnamed.Navigator;
import unnamed.RecyclerViewConfigurer;

public class LiveEndActivity extends MyActivity {
    /**
     * 1 selects the host view. Any other value, including the default 0 when the extra is absent,
     * selects the viewer view.
     */
    public int type;
    /**
     * In host mode this goes to ContributionAdapter, and in viewer mode to fetchFinishInfo. It
     * defaults to 0 when the extra is missing.
     */
    public long roomId;

    private ContributionAdapter giveAdapter;
    private Home220Adapter otherAdapter;

    private View meView;
    private View otherView;

    private XRecyclerView giveList;
    private View nothingView;

    //other
    private XRecyclerView otherTuiList;
    private TextView otherTitleText;
    private TextView otherTimeText;
    private SimpleDraweeView otherHeadImage;
    private TextView otherFollowButton;

    //me
    private TextView centerText;
    private TextView allUserText;
    private TextView liveTimeText;
    private TextView fansText;
    private TextView thisPointText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are read in onCreate because initView branches on type and loadFinishInfo
        // uses roomId.
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", 0);
            roomId = getIntent().getLongExtra("roomId", 0L);
        }

        setContentLayout(R.layout.activity_live_end);
    }

    @Override
    public void initView() {
        meView = findViewById(R.id.v_me);
        otherView = findViewById(R.id.v_other);

        otherTitleText = (TextView) findViewById(R.id.tv_other_title);
        otherTimeText = (TextView) findViewById(R.id.tv_other_time);
        otherHeadImage = (SimpleDraweeView) findViewById(R.id.iv_other_head);
        otherFollowButton = (TextView) findViewById(R.id.tv_other_follow);

        centerText = (TextView) findViewById(R.id.tv_center);
        allUserText = (TextView) findViewById(R.id.tv_all_user);
        liveTimeText = (TextView) findViewById(R.id.tv_live_time);
        fansText = (TextView) findViewById(R.id.tv_fans);
        thisPointText = (TextView) findViewById(R.id.tv_this_point);
        nothingView = findViewById(R.id.v_nothing);

        otherTuiList = (XRecyclerView) findViewById(R.id.rcv_other_tui);
        giveList = (XRecyclerView) findViewById(R.id.rcv_give);

        RecyclerViewConfigurer.setup(activity, otherTuiList, true, 2);
        RecyclerViewConfigurer.setup(activity, giveList, true);

        // Both lists show one fixed batch of data, so pull-to-refresh and load-more are turned off
        // on each.
        otherTuiList.setLoadingMoreEnabled(false);
        otherTuiList.setPullRefreshEnabled(false);
        giveList.setPullRefreshEnabled(false);
        giveList.setLoadingMoreEnabled(false);

        if (type == 1) {
            meView.setVisibility(View.VISIBLE);
            otherView.setVisibility(View.GONE);

            // Without a current room, these four texts keep whatever the layout gives them. Each
            // one shows its field as it stands: comboIndex, liveTime, fansCount and audioDuration.
            if (ChatUtils.currentRoom != null) {
                allUserText.setText("" + ChatUtils.currentRoom.comboIndex);
                liveTimeText.setText("" + ChatUtils.currentRoom.liveTime);
                fansText.setText("" + ChatUtils.currentRoom.fansCount);
                thisPointText.setText("" + ChatUtils.currentRoom.audioDuration);
            }


            // The empty placeholder shows when there is no room, no giveItems list, or an empty
            // list. The contribution adapter is created only when there is something to show.
            if (!(ChatUtils.currentRoom != null && ChatUtils.currentRoom.giveItems != null && ChatUtils.currentRoom.giveItems.size() > 0)) {
                nothingView.setVisibility(View.VISIBLE);
            } else {
                giveAdapter = new ContributionAdapter(activity, roomId);
                giveList.setAdapter(giveAdapter);
                giveAdapter.setData(ChatUtils.currentRoom.giveItems);
                nothingView.setVisibility(View.GONE);
            }
        } else {
            // otherAdapter must exist before loadFinishInfo starts, because onPostExecute calls setData
            // on it.
            otherAdapter = new Home220Adapter(activity);
            otherTuiList.setAdapter(otherAdapter);

            //获取直播结束信息
            loadFinishInfo();
            meView.setVisibility(View.GONE);
            otherView.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadFinishInfo() {
        new LoadTask(activity) {
            @Override
            public Object doInBackground() {
                return LiveRoomManager.getInstance().fetchFinishInfo(roomId);
            }

            @Override
            public void onPostExecute(View loadingView, Object loadedData) {
                final LiveFinishInfo info = (LiveFinishInfo) loadedData;
                otherTitleText.setText(info.title);
                // Example: start "20:00" and times "01:30" give "开播时间: 20:00    直播时长: 01:30", with
                // four spaces between the two parts.
                otherTimeText.setText("开播时间: " + info.start + "    直播时长: " + info.times);
                ImageLoader.loadAvatar(otherHeadImage, info.head);
                otherAdapter.setData(info.live_list);

                // Any is_flw of 1 or less counts as not yet followed and shows an active follow
                // button. Values above 1 hide the button and show the thank-you text at once. The
                // callback below writes 2 or 3, which fall on that "already followed" side.
                if (info.is_flw <= 1) {  //可以关注
                    otherFollowButton.setText("关注");
                    otherFollowButton.setEnabled(true);
                    otherFollowButton.setBackgroundResource(R.drawable.shape_ef508e_bian_round50);
                    otherFollowButton.setTextColor(Color.parseColor("#ffffff"));
                    otherFollowButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The info object is final so this listener and the Runnable can
                            // change its is_flw after the load has finished.
                            Navigator.followUser(LiveEndActivity.this.activity, info.room_uid, true, new Runnable() {
                                @Override
                                public void run() {
                                    // After a follow, is_flw is updated from
                                    // BlackListApi.isMutual, the button is hidden and the
                                    // thank-you text is shown. Exceptions here are printed and
                                    // swallowed, so a failed update leaves the screen as it was.
                                    try {
                                        if (BlackListApi.getInstance().isMutual) { //已相互关注
                                            info.is_flw = 3;
                                        } else {  //已关注
                                            info.is_flw = 2;
                                        }
                                        centerText.setText("谢谢你的收听，记得下次再来哦");
                                        otherFollowButton.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, null, true);
                        }
                    });
                } else {
                    centerText.setText("谢谢你的收听，记得下次再来哦");
                    otherFollowButton.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Clears the room shared through ChatUtils when this screen is released. A later host-mode
        // LiveEndActivity with no new room set will then show the empty placeholder and leave the
        // stats unfilled.
        ChatUtils.currentRoom = null;
    }
}
