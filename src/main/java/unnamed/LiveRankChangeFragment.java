/*
 * Hosts three rank pages behind three tabs and moves a short underline that follows both tab taps
 * and page swipes. Page i is a LiveRankListFragment built with i as its first argument and this
 * fragment's type as its second. initViews must run initTabs, then initIndicator, then initPager:
 * the page listener added in initTabs calls updateIndicator, which needs indicatorParams and the
 * slot sizes. currentPage is shared by the click, scroll and idle paths, and it decides which
 * formula places the underline.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.qk.durian.R;
import com.qk.durian.view.TabTextView;

import java.util.ArrayList;
import java.util.List;

public class LiveRankChangeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Order matters here: the index of an id is both the page index and the underline slot.
     */
    private final int[] tabIds = new int[]{R.id.v_rank_day, R.id.v_rank_week, R.id.v_rank_all};
    private List<BaseFragment> fragments;
    private FragmentListAdapter pagerAdapter;
    private TabTextView[] tabViews;
    private View tabIndicator;// 顶部标签下的滑线
    private ViewPager viewPager;
    /**
     * Passed on to every page as its second argument; it stays 0 when no arguments were set.
     */
    private int type;
    private int tabWidth;
    /**
     * Left margin that centres the underline inside one third of the screen.
     */
    private int indicatorOffset;
    /**
     * Width of one tab slot, a third of the screen; the underline's left margin is slot * page +
     * indicatorOffset.
     */
    private int tabSlot;
    private RelativeLayout.LayoutParams indicatorParams;
    int currentPage = 0;

    public LiveRankChangeFragment() {
        tabViews = new TabTextView[3];
        currentPage = 0;
    }

    public static LiveRankChangeFragment newInstance(int type) {
        LiveRankChangeFragment fragment = new LiveRankChangeFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.type = args.getInt("type");
        }
        initContent(R.layout.fragment_live_rank_change, false);
    }

    protected void initViews() {
        fragments = new ArrayList<>();
        viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        tabIndicator = contentView.findViewById(R.id.v_tab_line);
        initTabs();
        initIndicator();
        initPager();
    }

    private void initIndicator() {
        indicatorParams = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        tabWidth = DensityUtil.dp(15);
        // Worked example: on a 1080px screen where dp(15) gives 45px, the slot is 360 and the
        // offset is (360 - 45) / 2 = 157, so the third tab's underline starts at 720 + 157 = 877.
        indicatorOffset = (DensityUtil.screenWidth / 3 - tabWidth) / 2;
        tabSlot = DensityUtil.screenWidth / 3;
        indicatorParams.width = tabWidth;
        tabIndicator.setLayoutParams(indicatorParams);
    }

    private void initPager() {
        fragments.add(LiveRankListFragment.newInstance(0, this.type));
        fragments.add(LiveRankListFragment.newInstance(1, this.type));
        fragments.add(LiveRankListFragment.newInstance(2, this.type));
        // Uses the child fragment manager because the pages are nested inside this fragment.
        pagerAdapter = new FragmentListAdapter(getChildFragmentManager()) {
            public int getCount() {
                return fragments.size();
            }

            public Fragment getItem(int index) {
                return fragments.get(index);
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    private void initTabs() {
        for (int i = 0; i < this.tabIds.length; i++) {
            this.tabViews[i] = (TabTextView) this.contentView.findViewById(this.tabIds[i]);
            this.tabViews[i].setTabColors(-1, -1);
            this.tabViews[i].setOnClickListener(this);
        }
        viewPager.addOnPageChangeListener(this);
    }

    public void onClick(View v) {
        resetTabs();
        selectTabById(v.getId());
    }

    private void resetTabs() {
    }

    /**
     * Linear search of tabIds; an id that is not a tab leaves the page and the underline
     * unchanged.
     */
    private void selectTabById(int id) {
        int i = 0;
        int position = -1;
        while (i < this.tabIds.length) {
            if (this.tabIds[i] == id) {
                position = i;
                break;
            }
            i++;
        }
        if (position != -1) {
            this.indicatorParams.leftMargin = (this.tabSlot * position) + this.indicatorOffset;
            this.tabIndicator.setLayoutParams(this.indicatorParams);
            setPage(position);
        }
    }

    private void setPage(int page) {
        // Switches without animation and records the page as current for the scroll and idle
        // handlers.
        viewPager.setCurrentItem(page, false);
        currentPage = page;
    }

    private void updateIndicator(int i, float v) {
        // Position 2 is the last page; dragging past it has no next slot, so the underline is left
        // where it is.
        if (i + 1 == tabViews.length) {
            return;
        }
        // When position equals currentPage, the drag is toward the next page: margin = slot *
        // (currentPage + positionOffset) + indicatorOffset. For example, page 0 with offset 0.5
        // and slot 360 gives 180 + 157 = 337.
        if (i == currentPage) {
            indicatorParams.leftMargin = (int) ((tabSlot * v) + ((float) (tabSlot * currentPage)))
                    + indicatorOffset;
        } else {
            // Otherwise the drag is back toward a lower page, and the offset runs from 1 down to 0
            // as that page comes into view. For example, page 1 with offset 0.75 and slot 360
            // gives 360 - 90 + 157 = 427.
            indicatorParams.leftMargin = (int) (((float) (tabSlot * currentPage))
                    + ((float) tabSlot * (v - 1))) + indicatorOffset;
        }
        tabIndicator.setLayoutParams(indicatorParams);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateIndicator(position, positionOffset);
    }

    public void onPageSelected(int position) {
        // Only records the page; the underline is snapped once scrolling goes idle.
        this.currentPage = position;
    }

    public void onPageScrollStateChanged(int state) {
        // 0 is ViewPager.SCROLL_STATE_IDLE. The margin is recomputed from the slot here, which
        // removes any drift left by the int casts during the drag.
        if (state == 0) {
            setPage(this.currentPage);
            indicatorParams.leftMargin = (tabSlot * currentPage) + indicatorOffset;
            tabIndicator.setLayoutParams(indicatorParams);
        }
    }
}
