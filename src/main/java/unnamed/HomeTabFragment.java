/*
 * Shows one home-page list of live rooms, chosen by the type argument, in a three-column grid that
 * HomeFragment's list scrolls. initData registers the fragment with the shared RankRepository
 * under the listener that matches its type, then loads the rows; each later refresh callback
 * reloads the same way. After a load the fragment works out its content height and hands it to
 * HomeTabListener, but only while the page is visible. setUserVisibleHint sends the stored height
 * again when a page swipes into view.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qk.durian.R;
import com.qk.durian.gson.HomeBaseInfo;

import java.util.List;

/**
 * 首页的一页直播列表：live/get_live_list 按 type 取房间，行由 HomeAdapter 显示，点击进入房间。
 * type 0 为推荐页：至少三个推荐房间时前三个并排成一行。页面高度随内容变化，经 HomeTabListener 告诉
 * HomeFragment；下拉刷新经 RankRepository 里本页对应的监听回到这里重新加载。
 */
public class HomeTabFragment extends BaseFragment implements RankRepository.TabZeroListener,
        RankRepository.TabOneListener, RankRepository.TabTwoListener, RankRepository.TabThreeListener,
        RankRepository.TabFourListener, RankRepository.TabFiveListener {

    public interface HomeTabListener {
        /** 本页内容的高度，像素 */
        void onHeightChanged(int px);

        /** 本页加载后没有房间 */
        void onDataReset();
    }

    /**
     * The same RankRepository instance for every page, so all pages read one recommendList and
     * isSuper.
     */
    private RankRepository homeData = RankRepository.getInstance();
    private HomeTabListener tabListener;
    private RecyclerView recyclerView;
    private HomeAdapter adapter;
    /**
     * Read from the arguments in onCreate; stays 0, the recommend page, when no arguments were
     * set.
     */
    private int type;
    /** 最近一次加载后的内容高度，0 表示还没有加载 */
    private int contentHeight;

    /**
     * Passing type through the arguments lets the fragment read it again when the system recreates
     * it.
     */
    public static HomeTabFragment createTab(int type) {
        HomeTabFragment fragment = new HomeTabFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public void setTabListener(HomeTabListener listener) {
        tabListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
        }
        initContent(R.layout.fragment_home_tab, false);
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rcv_home_tab);
        GridLayoutManager manager = new GridLayoutManager(activity, 3);
        // For type 0 with recommendations, positions 0-2 each take one of the three spans and so
        // share the first row; every other position takes all three.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // recommendList is non-null only with at least three recommended rooms.
                return type == 0 && homeData.recommendList != null && position < 3 ? 1 : 3;
            }
        });
        recyclerView.setLayoutManager(manager);
        // The page sits in the header of HomeFragment's list, which does the scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new HomeAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    /**
     * HomeFragment.onRefresh calls the listener of the visible page position: 0→Zero, 1→Five,
     * 2→One, 3→Three, 4→Four, 5→Two, and the positions hold types 0, 2, 3, 4, 6, 1.
     */
    @Override
    protected void initData() {
        // A type with no case registers no listener, so only the first load runs for it.
        switch (type) {
            case 0:
                homeData.setTabZeroListener(this);
                break;
            case 2:
                homeData.setTabFiveListener(this);
                break;
            case 3:
                homeData.setTabOneListener(this);
                break;
            case 4:
                homeData.setTabThreeListener(this);
                break;
            case 6:
                homeData.setTabFourListener(this);
                break;
            case 1:
                homeData.setTabTwoListener(this);
                break;
        }
        // Loads once at creation; refreshes come later through the onTab callbacks.
        loadTab();
    }

    private void loadTab() {
        // doInBackground asks getHomeData for this type with an empty second argument;
        // onPostExecute applies the rows and sizes the page.
        new LoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                return homeData.getHomeData(type, "");
            }

            @Override
            protected void onPostExecute(View view, Object result) {
                // Unchecked cast: getHomeData's result must be a List of HomeBaseInfo.
                List<HomeBaseInfo> rows = (List<HomeBaseInfo>) result;
                // Manage mode follows the repository's isSuper flag on every load.
                adapter.setManageMode(homeData.isSuper);
                adapter.setData(rows);
                // Same sizing as HomeFragment.initData: the three recommended rooms of type 0
                // take one itemHeight row, every other room an 80dp row.
                int height;
                // Example: type 0 with 10 rows gives itemHeight + dp(560); type 2 with 5 rows
                // gives dp(400).
                if (type == 0 && homeData.recommendList != null) {
                    height = HomeFragment.itemHeight + DensityUtil.dp(80 * (rows.size() - 3));
                } else {
                    height = DensityUtil.dp(80 * rows.size());
                }
                // Never smaller than HomeFragment.minPagerHeight, even for an empty list.
                contentHeight = Math.max(height, HomeFragment.minPagerHeight);
                reportHeight();
                // An empty result still reports its height first, then tells the listener there is
                // nothing to show.
                if (rows.isEmpty() && tabListener != null) {
                    tabListener.onDataReset();
                }
            }
        };
    }

    /** Only the page the user sees sets the pager height. */
    private void reportHeight() {
        // If the listener is not set yet, nothing is sent; the height is kept and sent when the
        // page next becomes visible.
        if (tabListener != null && contentHeight > 0 && getUserVisibleHint()) {
            tabListener.onHeightChanged(contentHeight);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible after a load re-sends the stored height, so swiping to a page resizes
        // the pager to it without reloading.
        if (isVisibleToUser) {
            reportHeight();
        }
    }

    /**
     * All six refresh callbacks reload this page the same way and ignore their tab argument.
     */
    @Override
    public void onTabZero(int currentTab) {
        loadTab();
    }

    @Override
    public void onTabOne(int currentTab) {
        loadTab();
    }

    @Override
    public void onTabTwo(int currentTab) {
        loadTab();
    }

    @Override
    public void onTabThree(int currentTab) {
        loadTab();
    }

    @Override
    public void onTabFour(int position) {
        loadTab();
    }

    @Override
    public void onTabFive(int currentTab) {
        loadTab();
    }
}
