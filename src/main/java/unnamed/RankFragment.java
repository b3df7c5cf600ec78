/*
 * Hosts three ranking pages in a ViewPager and keeps a row of tab labels in step with them: the
 * selected label is black at size 30 and the others white at 24. Tab taps and page swipes both
 * call resetTextStyles and then highlightTab, so the highlight follows the current page. A fourth
 * label leaves this screen and opens MusicRankActivity instead of switching pages.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.module.home.musiccard.MusicRankActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level ranking screen. Pages 0, 1 and 2 are RankTabFragment types 1, 2 and 4, matching the
 * charm, money and gift tabs.
 */
public class RankFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager viewPager; // viewPager用于装Fragment
    private List<BaseFragment> fragments; // 所有的Fragment

    private TextView charmText; //魅力榜
    private TextView moneyText; //财富榜
    private TextView giftRankText;

    /**
     * Built over the fragments list in setupPager; the page index equals the list index.
     */
    private FragmentListAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(R.layout.activity_rank_list, false);
    }

    @Override
    protected void initViews() {
        charmText = (TextView) contentView.findViewById(R.id.tv_charm);
        moneyText = (TextView) contentView.findViewById(R.id.tv_money);
        giftRankText = (TextView) contentView.findViewById(R.id.tv_gift_rank);
        viewPager = (ViewPager) contentView.findViewById(R.id.vp_rank_change);
        moneyText.setOnClickListener(this);
        charmText.setOnClickListener(this);
        giftRankText.setOnClickListener(this);
        contentView.findViewById(R.id.tv_sound_rank).setOnClickListener(this);
        // Must come before setCurrentItem, because the pager needs its adapter before a page can
        // be selected.
        setupPager();

        // Selecting page 0 while it is already current fires no page-change callback, so the tab
        // labels are styled by hand just after.
        viewPager.setCurrentItem(0);
        resetTextStyles();
        highlightTab(0);
    }

    public void setupPager() {
        fragments = new ArrayList<>();
        fragments.add(RankTabFragment.newInstance(1));
        fragments.add(RankTabFragment.newInstance(2));
        fragments.add(RankTabFragment.newInstance(4));

        pagerAdapter = new FragmentListAdapter(getFragmentManagerCompat(), fragments);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
                resetTextStyles();
                highlightTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Only recolors the chosen label, so resetTextStyles must run first or the previous label
     * stays black. A position outside 0 to 2 leaves every label white.
     */
    private void highlightTab(int position) {
        FragmentTransaction transaction = getFragmentManagerCompat().beginTransaction();
        switch (position) {
            case 0:
                charmText.setTextColor(Color.BLACK);
                charmText.setTextSize(30);
                break;
            case 1:
                moneyText.setTextColor(Color.BLACK);
                moneyText.setTextSize(30);
                break;
            case 2:
                giftRankText.setTextColor(Color.BLACK);
                giftRankText.setTextSize(30);
                break;
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // When the page actually changes, setCurrentItem also fires onPageSelected, which
            // restyles the labels a second time with the same result.
            case R.id.tv_charm:
                viewPager.setCurrentItem(0);
                resetTextStyles();
                highlightTab(0);
                break;
            case R.id.tv_money:
                viewPager.setCurrentItem(1);
                resetTextStyles();
                highlightTab(1);
                break;
            case R.id.tv_gift_rank:
                viewPager.setCurrentItem(2);
                resetTextStyles();
                highlightTab(2);
                break;
            case R.id.tv_sound_rank:
                // Opens a separate screen; the pager and labels are left as they were.
                startActivity2(MusicRankActivity.class);
                break;
        }
    }

    /**
     * setTextSize with a bare float uses sp units, so 24 and 30 scale with the user's font
     * setting.
     */
    public void resetTextStyles() {
        moneyText.setTextColor(Color.WHITE);
        moneyText.setTextSize(24);
        charmText.setTextColor(Color.WHITE);
        charmText.setTextSize(24);
        giftRankText.setTextColor(Color.WHITE);
        giftRankText.setTextSize(24);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so the status bar style is restored when the user comes back
        // to this screen.
        UiUtils.setLightStatusBar(getActivity());
    }
}
