/*
 * Shows the ranking for one gift. parseIntent reads the period type, gift id and title from the
 * extras. initView then builds a list with no refresh and no paging, whose rows open the clicked
 * user's profile. initData fetches the ranking through RankRepository inside a LoadTask and gives
 * its rank_list to the adapter. The extras must be parsed before initView runs, because the title
 * comes from giftName.
 */
package com.qk.durian.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qk.durian.R;
import com.qk.durian.gson.RankGiftInfo;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;
import com.qk.durian.module.me.ProfileActivity;
import com.qk.durian.view.activity.MyActivity;

import unnamed.BaseRecyclerAdapter;
import unnamed.LoadTask;
import unnamed.RankGiftAdapter;
import unnamed.RankRepository;
import unnamed.RecyclerViewConfigurer;

/**
 * 单个礼物的收礼排行（rank/get_gift_rank）。extras：type 为榜单周期（与 RankListFragment 请求时相同，
 * 已减 1），giftId 为礼物 id，giftName 为礼物名。点击一行打开该用户资料。
 */
public class RankGiftListActicity extends MyActivity {

    private int type;
    private int giftId;
    private String giftName;
    private XRecyclerView recyclerView;
    private RankGiftAdapter adapter;

    @Override
    protected boolean parseIntent(Intent intent) {
        // A missing extra falls back to 0 for type and giftId, and to null for giftName. These
        // values go into the request as they are.
        type = intent.getIntExtra("type", 0);
        giftId = intent.getIntExtra("giftId", 0);
        giftName = intent.getStringExtra("giftName");
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_rank_gift_list);
    }

    @Override
    protected void initView() {
        setTitleText(giftName);
        recyclerView = (XRecyclerView) findViewById(R.id.rcv_gift_rank);
        RecyclerViewConfigurer.setup(activity, recyclerView, true);
        // Pull-to-refresh and load-more are both turned off, so the whole ranking comes from the
        // one request in initData.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        adapter = new RankGiftAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<RankGiftInfo.RankGiftClass>() {
            @Override
            public void onItemClick(View view, RankGiftInfo.RankGiftClass item, int position) {
                // The profile page receives the row's uid and name as the extras "uid" and "name".
                startActivity(new Intent(activity, ProfileActivity.class).putExtra("uid", item.uid).putExtra("name", item.name));
            }
        });
    }

    @Override
    protected void initData() {
        new LoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                // The repository call runs in doInBackground. Its Object result is cast back to
                // RankGiftInfo in onPostExecute, which is where the adapter is filled.
                return RankRepository.getInstance().getRankGift(type, giftId);
            }

            @Override
            protected void onPostExecute(View view, Object result) {
                adapter.setData(((RankGiftInfo) result).rank_list);
            }
        };
    }
}
