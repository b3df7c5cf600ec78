/*
 * Builds a home screen whose scrolling list carries a header with a banner, a row of tag labels
 * and a pager of six tab pages, plus a second row of tag labels and search and live buttons in the
 * fixed content view. initViews wires the views, then initData fetches tab 0 through the shared
 * RankRepository and sizes the pager from the rows returned. Tag clicks, page swipes and
 * pull-to-refresh all converge on currentTab: tag clicks move the pager, and the page-change
 * listener records the position and restyles both tag rows and the indicator. Refresh then
 * notifies the repository listener registered for that position.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.gson.HomeBaseInfo;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;
import com.qk.durian.module.search.SearchFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements HomeTabFragment.HomeTabListener,
        View.OnClickListener, XRecyclerView.LoadingListener {

    /**
     * Process-wide repository instance; its public fields (recommendList, banner state, tab
     * listeners) are read here and written by getHomeData and by whoever calls its setters.
     */
    private RankRepository homeData = RankRepository.getInstance();
    private View headerView;

    private LinearLayout searchView;
    private ImageView liveView;
    private XRecyclerView recyclerView;
    private HomeAdapter adapter;
    private ViewPager pager;
    private FragmentListAdapter pagerAdapter;
    private List<HomeTabFragment> tabFragments;
    /**
     * Seven slots each, but setupTags fills only as many as the matching id array holds, and every
     * loop over tagViews is bounded by tagIds.length, so its last slot is never read.
     */
    private TextView[] tagViews = new TextView[7];
    private TextView[] tagWideViews = new TextView[7];
    private final int[] tagIds = {R.id.tv_tag1, R.id.tv_tag2, R.id.tv_tag3, R.id.tv_tag4, R.id.tv_tag6, R.id.tv_tag7};
    private final int[] tagWideIds = {R.id.tv_tag_w1, R.id.tv_tag_w2, R.id.tv_tag_w3, R.id.tv_tag_w4, R.id.tv_tag_w5, R.id.tv_tag_w6, R.id.tv_tag_w7};
    private final int tagCount = 7;
    private final int tagWideCount = 6;
    /**
     * Static, so the values from the most recently created fragment are shared by all instances;
     * minPagerHeight is set in onCreate and itemHeight in initViews.
     */
    public static int minPagerHeight, itemHeight;
    /**
     * normalTextSize and selectedTextSize go to TextView.setTextSize, which reads them as sp.
     */
    public int itemWidth = 0, pagerHeight, normalTextSize = 14, selectedTextSize = 18, tabSpacing = 4;
    private View indicatorView, indicatorWhiteView;
    /**
     * One params object is shared by both indicator views, so changing its leftMargin and
     * reapplying it moves both together.
     */
    private RelativeLayout.LayoutParams indicatorParams;
    private int indicatorWidth, indicatorStartMargin, indicatorStep;
    private BannerManager bannerManager;
    /**
     * Pager position of the visible page; written only by onPageSelected and read by onRefresh to
     * pick a listener.
     */
    int currentTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(R.layout.fragment_home, false);
        UiUtils.setStatusBarFix(activity, contentView);
        // Example: a 1920 px tall screen at density 3 with a 72 px status bar gives 1920 - 750 -
        // 72 = 1098 px.
        minPagerHeight = DensityUtil.screenHeight - DensityUtil.dp(250) - DensityUtil.statusBarHeight;
        pagerHeight = DensityUtil.screenHeight - DensityUtil.dp(94) - DensityUtil.statusBarHeight;
    }

    @Override
    protected void initViews() {
        // Three items across with 60dp of total padding: at 1080 px wide and density 3, (1080 -
        // 180) / 3 = 300 px, so itemHeight becomes 300 + 240 = 540 px.
        itemWidth = (DensityUtil.screenWidth - DensityUtil.dp(60)) / 3;
        itemHeight = itemWidth + DensityUtil.dp(80);
        // Inflated with no parent; it is shown only once added as the list header below, and the
        // pager, banner, indicator and first tag row are looked up inside it rather than in
        // contentView.
        headerView = LayoutInflater.from(activity).inflate(R.layout.home_header_view, null);
        searchView = (LinearLayout) contentView.findViewById(R.id.v_search);
        liveView = (ImageView) contentView.findViewById(R.id.iv_live);
        adapter = new HomeAdapter(activity);
        recyclerView = (XRecyclerView) contentView.findViewById(R.id.rcv_home);
        pager = (ViewPager) headerView.findViewById(R.id.vp_home);
        indicatorView = headerView.findViewById(R.id.v_line_bg);
        indicatorWhiteView = contentView.findViewById(R.id.v_line_bg_w);

        RecyclerViewConfigurer.setup(activity, recyclerView, true);
        // Pull-to-refresh calls onRefresh; load-more is off, so onLoadMore is never needed.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addHeaderView(headerView);

        searchView.setOnClickListener(this);
        liveView.setOnClickListener(this);

        // setupIndicator must fill indicatorParams before setupPager registers the page listener
        // that reuses it, and both need the header views found above.
        setupIndicator();
        setupTags();
        bannerManager = new BannerManager(activity, (RelativeLayout) headerView.findViewById(R.id.v_banner), "");
        setupPager();
    }

    private void setupIndicator() {
        indicatorParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        indicatorWidth = DensityUtil.dp(30);
        indicatorStartMargin = DensityUtil.dp(18);
        // The usable width is the screen minus 206dp, and the step adds a fifth of the 140dp block
        // to a fifth of that width. Example at 1080 px and density 3: width = 1080 - 618 = 462,
        // step = 84 + 92 = 176, so position 2 sits at 176 * 2 + 54 = 406 px.
        int width = DensityUtil.screenWidth - DensityUtil.dp(30) - DensityUtil.dp(140) - DensityUtil.dp(36);
        indicatorStep = DensityUtil.dp(140 / 5) + (width / 5);
        indicatorParams.width = indicatorWidth;
        indicatorParams.leftMargin = indicatorStartMargin;
        indicatorView.setLayoutParams(indicatorParams);
        indicatorWhiteView.setLayoutParams(indicatorParams);
    }

    /**
     * Both rows use this fragment as click listener; onClick's default branch routes their ids to
     * onTagClicked.
     */
    private void setupTags() {
        for (int i = 0; i < tagIds.length; i++) {
            tagViews[i] = (TextView) headerView.findViewById(tagIds[i]);
            tagViews[i].setOnClickListener(this);
        }
        for (int i = 0; i < tagWideIds.length; i++) {
            tagWideViews[i] = (TextView) contentView.findViewById(tagWideIds[i]);
            tagWideViews[i].setOnClickListener(this);
        }
    }

    public void checkTabIndex() {
        // the condition can never hold
        if (currentTab > 3 && currentTab < 3) {
            int tab = currentTab;
        }
    }

    public void checkTabIndexAgain() {
        // the condition can never hold
        if (currentTab > 3 && currentTab < 3) {
            int tab = currentTab;
        }
    }

    @Override
    protected void initData() {
        new LoadTask(activity, false) {

            @Override
            protected Object doInBackground() {
                // Loads the first tab's rows and, as side effects, refreshes the repository's
                // recommendList and banner state that onPostExecute reads.
                return homeData.getHomeData(0, "");
            }

            @Override
            protected void onPostExecute(View v, Object data) {
                // The estimate counts 80dp per row; when recommendList holds at least three items,
                // its first three rows are replaced by one block of itemHeight. Example at density
                // 3 with itemHeight 540 and ten rows: dp(80 * 7) = 1680, plus 540 gives 2220 px.
                // With null rows only itemHeight is counted.
                List<HomeBaseInfo> rows = (List<HomeBaseInfo>) data;
                int height = 0;
                if (homeData.recommendList != null) {
                    if (homeData.recommendList.size() >= 3) {
                        if (rows != null) {
                            height += DensityUtil.dp(80 * (rows.size() - 3));
                        }
                        height += itemHeight;
                    } else {
                        if (rows != null) {
                            height += DensityUtil.dp(80 * rows.size());
                        }
                    }
                } else {
                    if (rows != null) {
                        height += DensityUtil.dp(80 * rows.size());
                    }
                }
                // The estimate never goes below minPagerHeight (1098 px in the onCreate example),
                // so an empty or null result still leaves the pager that tall.
                if (height < minPagerHeight) {
                    setPagerHeight(minPagerHeight);
                } else {
                    setPagerHeight(height);
                }
                updateBanner();
            }
        };
    }

    public void setupPager() {
        // Pager positions 0 to 5 map to createTab arguments 0, 2, 3, 4, 6 and 1; onRefresh and the
        // tag rows work by pager position, not by these arguments.
        tabFragments = new ArrayList<>();
        tabFragments.add(HomeTabFragment.createTab(0));
        tabFragments.add(HomeTabFragment.createTab(2));
        tabFragments.add(HomeTabFragment.createTab(3));
        tabFragments.add(HomeTabFragment.createTab(4));
        tabFragments.add(HomeTabFragment.createTab(6));
        tabFragments.add(HomeTabFragment.createTab(1));
        for (int i = 0; i < tabFragments.size(); i++) {
            tabFragments.get(i).setTabListener(this);
        }
        // Count and items come straight from tabFragments, so all six pages are created up front
        // and the same instances are always returned.
        pagerAdapter = new FragmentListAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return tabFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return tabFragments.get(position);
            }
        };
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and also when selectTab's setCurrentItem actually changes the
                // page, which keeps currentTab in step with tag clicks.
                currentTab = position;
                resetTabStyles();
                selectTab(currentTab);
                // Same formula as onTagClicked: step times position plus the start margin.
                indicatorParams.leftMargin = indicatorStep * currentTab + indicatorStartMargin;
                indicatorView.setLayoutParams(indicatorParams);
                indicatorWhiteView.setLayoutParams(indicatorParams);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        UiUtils.setLightStatusBar(getActivity());
    }

    /**
     * bannerChanged is a one-shot flag set by getHomeData when the banner JSON differs; clearing
     * it before showing means repeated calls from initData and every refresh redraw banners only
     * after a new change.
     */
    private void updateBanner() {
        if (homeData.bannerChanged) {
            homeData.bannerChanged = false;
            bannerManager.showBanners(homeData.banners);
        }
    }

    @Override
    public void onClick(View v) {
        // Search and live have fixed ids; every other clicked view is treated as a tag. Styles are
        // reset before the id is matched, so an unmatched id leaves every tag unselected.
        switch (v.getId()) {
            case R.id.v_search: {
                startActivity2(SearchFragment.class);
                break;
            }
            case R.id.iv_live: {
                Navigator.openLiveRoom(activity, UserSession.getUid(), 1);
                break;
            }
            default: {
                resetTabStyles();
                onTagClicked(v.getId());
                break;
            }
        }
    }

    /**
     * Looks the id up in both rows and keeps its position within its row. The seventh wide tag
     * gives index 6, which the bound check below turns away.
     */
    private void onTagClicked(int id) {
        int index = -1;
        for (int i = 0; i < tagIds.length; i++) {
            if (tagIds[i] == id) {
                index = i;
                break;
            }
        }
        for (int i = 0; i < tagWideIds.length; i++) {
            if (tagWideIds[i] == id) {
                index = i;
                break;
            }
        }
        if (index == -1 || index >= tagIds.length)
            return;
        // Moves the indicator at once; selectTab then changes the page, which repeats the move
        // through onPageSelected.
        indicatorParams.leftMargin = indicatorStep * index + indicatorStartMargin;
        indicatorView.setLayoutParams(indicatorParams);
        indicatorWhiteView.setLayoutParams(indicatorParams);
        selectTab(index);
    }

    /**
     * Highlights the tag at index in both rows; callers must pass an index below tagIds.length,
     * since tagViews is filled only that far.
     */
    private void selectTab(int index) {
        pager.setCurrentItem(index);
        checkTabIndex();
        checkTabIndexAgain();
        tagViews[index].setTextColor(Color.parseColor("#333333"));
        tagWideViews[index].setTextColor(Color.parseColor("#333333"));
        tagViews[index].setTextSize(selectedTextSize);
        tagWideViews[index].setTextSize(selectedTextSize);
    }

    /**
     * Bounded by tagIds.length for both rows, so the seventh wide tag is never restyled here or in
     * selectTab.
     */
    private void resetTabStyles() {
        for (int i = 0; i < tagIds.length; i++) {
            tagViews[i].setTextColor(Color.parseColor("#999999"));
            tagWideViews[i].setTextColor(Color.parseColor("#999999"));
            tagViews[i].setTextSize(normalTextSize);
            tagWideViews[i].setTextSize(normalTextSize);
        }
    }

    /**
     * Writes a pixel height into the existing layout params; it applies when the pager is next
     * laid out.
     */
    public void setPagerHeight(int height) {
        pager.getLayoutParams().height = height;
    }

    @Override
    public void onHeightChanged(int dpPixels) {
        setPagerHeight(dpPixels);
    }

    @Override
    public void onRefresh() {
        // Position 0 goes to tabZeroListener, 1 to tabFiveListener, 2 to tabOneListener, 3 to
        // tabThreeListener, 4 to tabFourListener and 5 to tabTwoListener. Only the listener for
        // currentTab fires, and nothing fires if it is unset.
        if (homeData.tabZeroListener != null && currentTab == 0) {
            homeData.tabZeroListener.onTabZero(currentTab);
        }
        if (homeData.tabFiveListener != null && currentTab == 1) {
            homeData.tabFiveListener.onTabFive(currentTab);
        }
        if (homeData.tabOneListener != null && currentTab == 2) {
            homeData.tabOneListener.onTabOne(currentTab);
        }
        if (homeData.tabFourListener != null && currentTab == 4) {
            homeData.tabFourListener.onTabFour(currentTab);
        }
        if (homeData.tabThreeListener != null && currentTab == 3) {
            homeData.tabThreeListener.onTabThree(currentTab);
        }
        if (homeData.tabTwoListener != null && currentTab == 5) {
            homeData.tabTwoListener.onTabTwo(currentTab);
        }
        // The refresh spinner is closed after a fixed 1000 ms whether or not the tab has finished
        // reloading.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.refreshComplete();
            }
        }, 1000);
        // Shows new banners only if an earlier getHomeData call flagged a change; this method
        // itself starts no fetch.
        updateBanner();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onDataReset() {

    }
}
