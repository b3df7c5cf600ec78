/*
 * Shows one category of backpack items, picked by the type argument. Types 1 and 2 appear in the
 * three-column recycler list, and types 3 and 4 in a grid. Each initData call fetches the whole
 * backpack from UserDataManager in the background and shows only the list that matches type, or an
 * empty message when that list is null or empty. A status change reported by either adapter calls
 * initData again, so after any change the screen is rebuilt from a new fetch.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.gson.BackPackInfo;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;

public class BackPackFragment extends BaseFragment {
    private XRecyclerView recyclerView;
    private GridView gridView;
    private BackPackAdapter adapter;
    private BackPackGridAdapter gearAdapter;
    private TextView emptyView;
    private int type; //1 靓号 2 入场特效 3 头饰 4 气泡

    /**
     * @param type 1 靓号 2 入场特效 3 头饰 4 气泡
     */
    public static BackPackFragment newInstance(int type) {
        // The type goes into the fragment arguments so it survives recreation; onCreate reads it
        // back.
        BackPackFragment fragment = new BackPackFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments type stays 0, which matches no branch in onPostExecute, so no data is
        // shown.
        if (args != null) {
            type = args.getInt("type");
        }
        initContent(R.layout.fragment_base_liang, false);
    }

    @Override
    protected void initViews() {
        recyclerView = (XRecyclerView) contentView.findViewById(R.id.rcv_liang);
        emptyView = (TextView) contentView.findViewById(R.id.tv_nothing_center);
        gridView = (GridView) contentView.findViewById(R.id.gv_gear);
        RecyclerViewConfigurer.setup(activity, recyclerView, true, 3);
        // Paging and pull refresh are both off because one fetch returns the entire backpack.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        // A status change on any item triggers a full refetch instead of patching the row in
        // place.
        adapter = new BackPackAdapter(activity, new BackPackAdapter.OnStatusChangeListener() {
            @Override
            public void onStatusChanged(int status) {
                initData();
            }
        });
        recyclerView.setAdapter(adapter);

        // Types 3 and 4 show the grid. gearAdapter exists only for them, and onPostExecute uses it
        // only for those types.
        if (type == 3 || type == 4) {
            gearAdapter = new BackPackGridAdapter(activity, new BackPackGridAdapter.OnStatusChangeListener() {
                @Override
                public void onStatusChanged(int status) {
                    initData();
                }
            }, type);
            gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(gearAdapter);
        }
    }

    @Override
    protected void initData() {
        new LoadTask(activity, true) {
            @Override
            protected Object doInBackground() {
                return UserDataManager.getInstance().fetchBackPack();
            }

            @Override
            protected void onPostExecute(View contentView, Object data) {
                // Each branch needs a non-null, non-empty list. For example, type 2 with an empty
                // effect_list shows the empty message instead of items.
                BackPackInfo info = (BackPackInfo) data;
                if (type == 1) {
                    if (info.suid_list != null && info.suid_list.size() > 0) {
                        adapter.setData(info.suid_list);
                        hideLoadingQuick(null);
                    } else {
                        showLoadingEmpty((View) null, 0, "你的背包暂无靓号");
                    }
                } else if (type == 2) {
                    if (info.effect_list != null && info.effect_list.size() > 0) {
                        adapter.setData(info.effect_list);
                        hideLoadingQuick(null);
                    } else {
                        showLoadingEmpty((View) null, 0, "你的背包暂无入场特效");
                    }
                } else if (type == 3) {
                    if (info.ornaments_list != null && info.ornaments_list.size() > 0) {
                        gearAdapter.setItems(info.ornaments_list);
                        hideLoadingQuick(null);
                    } else {
                        showLoadingEmpty((View) null, 0, "你的背包暂无头饰");
                    }
                } else if (type == 4) {
                    if (info.bubble_list != null && info.bubble_list.size() > 0) {
                        gearAdapter.setItems(info.bubble_list);
                        hideLoadingQuick(null);
                    } else {
                        showLoadingEmpty((View) null, 0, "你的背包暂无气泡");
                    }
                }
            }
        };
    }
}
