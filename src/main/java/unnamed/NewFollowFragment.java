/*
 * Shows a sticky list of followed users or fans, with the online ones in a horizontal header row
 * and a total count in the title. newInstance stores the list type in the arguments, and onCreate
 * reads it before initContent. initViews builds the header and a placeholder adapter. initData and
 * onRefresh each run a LoadTask that fetches from UserDataManager, then replace the list adapter,
 * the header data and the title. The two result handlers are identical except that onRefresh also
 * ends the pull-to-refresh.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.gson.FollowListNewInfo;
import com.qk.durian.gson.FollowNewInfo;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;
import com.qk.durian.stickpage.IndexStickyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注/粉丝列表
 */
public class NewFollowFragment extends BaseFragment implements IndexStickyView.LoadingListener {
    /**
     * 1 fetches fetchFollowListNew and labels the count as followed users; any other value fetches
     * fetchOnlineFollowList and labels it as fans.
     */
    private int type = 0;

    private IndexStickyView stickyView;
    private FollowListAdapter2 listAdapter;
    private View headerView;
    private RecyclerView headerRecycler;
    private FollowHeaderAdapter headerAdapter;
    private TextView titleView;
    private View loadingView;

    /**
     * The type travels in the arguments Bundle, so it is restored with the fragment instead of
     * being passed to a constructor.
     */
    public static NewFollowFragment newInstance(int type) {
        NewFollowFragment fragment = new NewFollowFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments type stays 0, the fans branch.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
        initContent(R.layout.fragment_new_follow, false);
    }

    @Override
    protected void initViews() {
        // Inflated without a parent; addHeaderView below places it in the sticky view.
        headerView = LayoutInflater.from(activity).inflate(R.layout.view_folllow_header, null);
        stickyView = (IndexStickyView) contentView.findViewById(R.id.rcv_follow);
        titleView = (TextView) contentView.findViewById(R.id.v_title_high);
        loadingView = contentView.findViewById(R.id.in_loading);
        loadingView.setBackgroundResource(R.color.white);


        // Registers this fragment as the loading listener, whose onRefresh reloads both lists.
        stickyView.setLoading(this);
        stickyView.init();
        stickyView.addHeaderView(headerView);
        headerRecycler = (RecyclerView) headerView.findViewById(R.id.rcv_follow_header);
        RecyclerViewConfigurer.setup(activity, headerRecycler, false);
        headerAdapter = new FollowHeaderAdapter(activity);
        headerRecycler.setAdapter(headerAdapter);
        // A one-item placeholder list gives the sticky view an adapter before the first load
        // returns; initData or onRefresh replaces it.
        List<FollowNewInfo> lists = new ArrayList<FollowNewInfo>();
        FollowNewInfo newInfo = new FollowNewInfo();
        newInfo.name = "我是";
        lists.add(newInfo);
        listAdapter = new FollowListAdapter2(lists, activity);
        stickyView.setAdapter(listAdapter);
    }

    @Override
    protected void initData() {
        // The value returned by doInBackground reaches onPostExecute as result.
        new LoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                if (type == 1) {
                    return UserDataManager.getInstance().fetchFollowListNew();
                } else {
                    return UserDataManager.getInstance().fetchOnlineFollowList();
                }
            }

            @Override
            protected void onPostExecute(View rootView, Object result) {
                FollowListNewInfo info = (FollowListNewInfo) result;
                // The empty state shows only when both lists are null or empty; an entry in either
                // list hides the loading view.
                if (null != info.list && info.list.size() > 0) {
                    hideLoadingQuick(null);
                } else if (null != info.online_list && info.online_list.size() > 0) {
                    hideLoadingQuick(null);
                } else {
                    showLoadingEmpty(null, 0, "这里一个人都没有");
                }
                // The adapter and count change only when both lists are present, and the count
                // adds both, e.g. 3 in list and 2 online gives 5. If either list is null the title
                // shows 0 and the previous adapter stays.
                if (null != info.list && null != info.online_list) {
                    listAdapter = new FollowListAdapter2(info.list, activity);
                    stickyView.setAdapter(listAdapter);
                    titleView.setText(type == 1 ? "共关注" + (info.list.size() + info.online_list.size()) + "位小伙伴" : "共有" + (info.list.size() + info.online_list.size()) + "位粉丝");
                } else {
                    titleView.setText(type == 1 ? "共关注0位小伙伴" : "共有0位粉丝");
                }

                // The header row is fed online_list whether or not the check above passed.
                if (null != info.online_list) {
                    headerAdapter.setData(info.online_list);
                    info.online_list.size();
                }
            }
        };
    }


    @Override
    public void onRefresh(final XRecyclerView recyclerView) {
        new LoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                if (type == 1) {
                    return UserDataManager.getInstance().fetchFollowListNew();
                } else {
                    return UserDataManager.getInstance().fetchOnlineFollowList();
                }
            }

            @Override
            protected void onPostExecute(View rootView, Object result) {
                FollowListNewInfo info = (FollowListNewInfo) result;
                if (null != info.list && info.list.size() > 0) {
                    hideLoadingQuick(null);
                } else if (null != info.online_list && info.online_list.size() > 0) {
                    hideLoadingQuick(null);
                } else {
                    showLoadingEmpty(null, 0, "这里一个人都没有");
                }

                if (null != info.list && null != info.online_list) {
                    listAdapter = new FollowListAdapter2(info.list, activity);
                    stickyView.setAdapter(listAdapter);
                    titleView.setText(type == 1 ? "共关注" + (info.list.size() + info.online_list.size()) + "位小伙伴" : "共有" + (info.list.size() + info.online_list.size()) + "位粉丝");
                } else {
                    titleView.setText(type == 1 ? "共关注0位小伙伴" : "共有0位粉丝");
                }

                if (null != info.online_list) {
                    headerAdapter.setData(info.online_list);
                }
                // refreshComplete runs 800 ms later, so the refresh indicator stays briefly after
                // the data appears.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.refreshComplete();
                    }
                }, 800);


            }
        };
    }

    /**
     * Data arrives through the LoadTask callbacks, so this hook does nothing.
     */
    @Override
    protected void onDataLoaded(Object data) {

    }
}
