/*
 * Shows the backgrounds returned by fetchBackground in a list. Pull-to-refresh and load-more are
 * turned off, so a single fetch supplies every entry. Tapping a background with no charm or wealth
 * limit marks it as the only checked entry and opens BgDetailActivity with its URL, description
 * and id.
 */
package com.qk.durian.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qk.durian.R;
import com.qk.durian.gson.UpdateBgInfo;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;
import com.qk.durian.view.activity.MyActivity;

import java.util.List;

import unnamed.LoadTask;
import unnamed.BaseRecyclerAdapter;
import unnamed.BgAdapter;
import unnamed.RecyclerViewConfigurer;
import unnamed.UserDataManager;

public class UpdateBgActivity extends MyActivity {

    private XRecyclerView recyclerView;

    private BgAdapter adapter;

    /**
     * Null until a non-empty list arrives. The click handler walks this list to move the check
     * mark.
     */
    private List<UpdateBgInfo.UpdateBgClass> backgrounds ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_update_bg);
    }

    @Override
    public void initView() {
        setTitleText("选择背景");
        recyclerView = (XRecyclerView) findViewById(R.id.rcv_update_bg);
        RecyclerViewConfigurer.setup(context, recyclerView, true, 3);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        adapter = new BgAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<UpdateBgInfo.UpdateBgClass>() {
            @Override
            public void onItemClick(View view, UpdateBgInfo.UpdateBgClass updateBgClass, int position) {
                // Only entries with both charm_limit and wealth_limit at 0 react. A tap on any
                // other entry does nothing here.
                if (updateBgClass.charm_limit == 0 && updateBgClass.wealth_limit == 0) {
                    for (int i = 0; i < backgrounds.size(); i++) {
                        // Matches by id rather than by position, so every entry sharing the tapped
                        // id is checked and all the others are cleared.
                        if (updateBgClass.id == backgrounds.get(i).id) {
                            backgrounds.get(i).isCheck = true;
                        } else {
                            backgrounds.get(i).isCheck = false;
                        }
                    }
                    // Redraws the list so the moved check mark shows before the detail screen
                    // opens.
                    adapter.notifyDataChanged();
                    // Extras go out as "bg" for back_url, "des" for desc and "id" as a string, so
                    // id 12 is sent as "12".
                    startActivity(new Intent(context, BgDetailActivity.class).putExtra("bg", updateBgClass.back_url).putExtra("des", updateBgClass.desc).putExtra("id", updateBgClass.id + ""));
                }
            }
        });

    }

    @Override
    public void initData() {
        new LoadTask(context) {
            @Override
            public Object doInBackground() {
                return UserDataManager.getInstance().fetchBackground();
            }

            @Override
            public void onPostExecute(View processDialogView, Object value) {
                UpdateBgInfo info = (UpdateBgInfo) value;
                // A null or empty list leaves backgrounds and the adapter unchanged, so the list
                // stays as it was.
                if (info.background_list != null && info.background_list.size() > 0) {
                    backgrounds = info.background_list;
                    adapter.setData(backgrounds);
                }
            }
        };
    }
}
