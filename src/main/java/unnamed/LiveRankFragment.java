/*
 * Top-level rank screen with two pages, each a LiveRankChangeFragment: page 0 gets type 0 and goes
 * with the charm tab, and page 1 gets type 1 and goes with the devote tab. Both tab taps and page
 * swipes end in selectTab, which dims both tabs and then lights the one for the page. The type
 * reaches LiveRankAdapter as rankType, so page 0 lists charm level and point, and page 1 lists
 * wealth level and gold. The back button hands off to the hosting activity's back handling.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.durian.R;

import java.util.ArrayList;
import java.util.List;

public class LiveRankFragment extends BaseFragment implements View.OnClickListener {
    private ImageView backButton;
    private TextView charmTab;
    private TextView devoteTab;
    private FragmentListAdapter pagerAdapter;
    private List<BaseFragment> pages;
    private ViewPager rankPager;
    private long liveId;

    public static LiveRankFragment newInstance(long liveId) {
        LiveRankFragment fragment = new LiveRankFragment();
        Bundle args = new Bundle();
        args.putLong("liveId", liveId);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.liveId = args.getLong("liveId");
        }
        initContent(R.layout.fragment_live_base_rank, false);
    }

    protected void initViews() {
        charmTab = (TextView) this.contentView.findViewById(R.id.tv_live_charm);
        devoteTab = (TextView) this.contentView.findViewById(R.id.tv_live_devote);
        backButton = (ImageView) this.contentView.findViewById(R.id.iv_rank_back);
        rankPager = (ViewPager) this.contentView.findViewById(R.id.vp_live_rank2);
        devoteTab.setOnClickListener(this);
        charmTab.setOnClickListener(this);
        backButton.setOnClickListener(this);
        this.pages = new ArrayList<>();
        // The list order fixes the mapping: index 0 is the charm page and index 1 the devote page,
        // matching selectTab and onClick.
        this.pages.add(LiveRankChangeFragment.newInstance(0));
        pages.add(LiveRankChangeFragment.newInstance(1));
        pagerAdapter = new FragmentListAdapter(getFragmentManagerCompat(), this.pages);
        rankPager.setAdapter(this.pagerAdapter);
        resetTabColors();
        rankPager.setCurrentItem(0);
        // Called directly because ViewPager fires onPageSelected only on a change, and the
        // listener is attached after the first page is set.
        selectTab(0);
        rankPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    private void selectTab(int position) {
        // Dimming both tabs first means at most one tab is lit; any position other than 0 or 1
        // leaves both dim.
        resetTabColors();
        switch (position) {
            case 0:
                charmTab.setTextColor(Color.parseColor("#ffffff"));
                this.charmTab.setBackgroundResource(R.drawable.shape_white_30_left_round5);
                return;
            case 1:

                devoteTab.setTextColor(Color.parseColor("#ffffff"));
                this.devoteTab.setBackgroundResource(R.drawable.shape_white_30_right_round5);
                return;
            default:
                return;
        }
    }

    /**
     * Sets the unselected look on both tabs; selectTab then replaces one side with the lit text
     * colour and background.
     */
    public void resetTabColors() {
        devoteTab.setTextColor(Color.parseColor("#99ffffff"));
        this.devoteTab.setBackgroundResource(R.drawable.shape_white_15_right_round5);
        charmTab.setTextColor(Color.parseColor("#99ffffff"));
        this.charmTab.setBackgroundResource(R.drawable.shape_white_15_left_round5);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_live_charm:
                resetTabColors();
                // selectTab is called here as well, because setCurrentItem on the page already
                // shown fires no onPageSelected, so a tap on the current tab still restyles it.
                rankPager.setCurrentItem(0);
                selectTab(0);
                return;
            case R.id.tv_live_devote:
                resetTabColors();
                rankPager.setCurrentItem(1);
                selectTab(1);
                return;
            case R.id.iv_rank_back:
                getActivity().onBackPressed();
                return;
            default:
                return;
        }
    }
}
