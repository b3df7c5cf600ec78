/*
 * Splits one ranking type, taken from the "type" argument, into three RankListFragment pages for
 * the day, week and all-time tabs. The page index equals the tab index, so tab taps and swipes end
 * in one highlight rule: the chosen tab gets black text and the shape_white_round100 background,
 * and the others get white text and shape_white_tou_round100. The pages are managed by the child
 * fragment manager, which ties them to this fragment inside the outer pager.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.qk.durian.R;

import java.util.ArrayList;
import java.util.List;

public class RankTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private List<BaseFragment> fragments; // 所有的Fragment
    private FragmentListAdapter pagerAdapter;
    private ViewPager viewPager; // viewPager用于装Fragment
    /**
     * Sized 3 to match dayWeekAllIds; adding a tab means growing both, plus the pages in
     * setupPager.
     */
    private TextView[] tabViews = new TextView[3]; // tabViews引用

    private int rankType;

    /**
     * The order here is the page order: index 0 is day, 1 is week and 2 is all.
     */
    private final int[] dayWeekAllIds = new int[]{
            R.id.v_rank_day, R.id.v_rank_week, R.id.v_rank_all
    };

    public static RankTabFragment newInstance(int type) {
        RankTabFragment fragment = new RankTabFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            rankType = args.getInt("type");
        }
        initContent(R.layout.fragment_rank_list, false);
    }

    @Override
    protected void initViews() {
        // The list and viewPager must exist before setupTabs registers the page listener and
        // setupPager fills the list.
        fragments = new ArrayList<>();
        viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        setupTabs();
        initExtra();
        setupPager();
    }

    private void setupPager() {
        // The first argument runs from 1 to 3 across pages 0 to 2; the second passes this
        // fragment's rank type through.
        fragments.add(RankListFragment.newInstance(1, rankType));
        fragments.add(RankListFragment.newInstance(2, rankType));
        fragments.add(RankListFragment.newInstance(3, rankType));
        // Reads the live fragments list for both the count and each page.
        pagerAdapter = new FragmentListAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    private void setupTabs() {
        // 初始化tab页签
        for (int i = 0; i < dayWeekAllIds.length; i++) {
            tabViews[i] = (TextView) contentView.findViewById(dayWeekAllIds[i]);
            tabViews[i].setOnClickListener(this);
        }
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        resetTabs();
        switch (v.getId()) {
            case R.id.v_rank_day:
                tabViews[0].setTextColor(Color.BLACK);
                tabViews[0].setBackgroundResource(R.drawable.shape_white_round100);
                // Passing false jumps with no slide animation. When the page changes,
                // onPageSelected then calls selectTab, which applies the same styling again.
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.v_rank_week:
                tabViews[1].setTextColor(Color.BLACK);
                tabViews[1].setBackgroundResource(R.drawable.shape_white_round100);
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.v_rank_all:
                tabViews[2].setTextColor(Color.BLACK);
                tabViews[2].setBackgroundResource(R.drawable.shape_white_round100);
                viewPager.setCurrentItem(2, false);
                break;
        }
    }

    /**
     * tabId must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
     */
    private void selectTab(int tabId) {
        resetTabs();
        tabViews[tabId].setTextColor(Color.BLACK);
        tabViews[tabId].setBackgroundResource(R.drawable.shape_white_round100);
        viewPager.setCurrentItem(tabId, false);
    }

    private void resetTabs() {
        for (int i = 0; i < dayWeekAllIds.length; i++) {
            tabViews[i].setTextColor(Color.WHITE);
            tabViews[i].setBackgroundResource(R.drawable.shape_white_tou_round100);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Index of the page last reported by onPageSelected; it starts at 0.
     */
    int currentPosition = 0;

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        currentPosition = index;
        selectTab(index);
    }

    private void initExtra() {
    }

}
