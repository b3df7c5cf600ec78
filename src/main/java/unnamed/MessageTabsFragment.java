/*
 * Hosts three child fragments in a ViewPager under three text tabs, and keeps the tab styling and
 * a small indicator line in step with the pager. A tab tap goes through selectTabById, which moves
 * the line to that tab's slot and sets the page. A swipe comes through the page-change callbacks,
 * which slide the line while dragging, snap it back when the pager comes to rest, and restyle the
 * tabs. currentIndex is the shared state: selectPage writes it, and the scroll callbacks read it
 * to place the line. initData uses the pager found in initViews, so initViews must have run first.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.durian.R;

import java.util.ArrayList;
import java.util.List;

public class MessageTabsFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager pager;
    private FragmentListAdapter pagerAdapter;
    private List<BaseFragment> fragments;
    private TextView[] tabViews;
    private int[] tabIds;
    private View tabLine;
    private int tabLineWidth;
    private int tabSpacing;
    private int tabOffset;
    private LinearLayout.LayoutParams tabLineParams;
    private View moreButton;

    /**
     * Index of the selected page. The line position is worked out from this value while dragging
     * and at rest.
     */
    int currentIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(R.layout.fragment_message_page, false);
        UiUtils.setStatusBarFix(activity, contentView);
    }

    @Override
    protected void initViews() {
        // The position of each id in this array is its tab index, so the order must match the
        // order of fragments added in initData.
        tabIds = new int[]{R.id.tv_message1, R.id.tv_message2, R.id.tv_message3};
        tabViews = new TextView[tabIds.length];
        pager = contentView.findViewById(R.id.vp_message);
        tabLine = contentView.findViewById(R.id.v_tab_line);
        moreButton = contentView.findViewById(R.id.iv_message_more);
        setupTabLine();
        setupTabs();

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The more button opens a dialog with one entry. That entry closes the dialog,
                // then calls the session manager's clear listener if one is registered.
                final CustomDialog matchDialog = (CustomDialog) DialogFactory.createMatchDialog(activity);
                matchDialog.findViewById(R.id.tv_message_null).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        matchDialog.cancel();
                        if (ChatSessionManager.getInstance().clearListener != null) {
                            ChatSessionManager.getInstance().clearListener.onClear();
                        }
                    }
                });
                matchDialog.show();
            }
        });
    }

    /**
     * Sets the line to a fixed width. Its horizontal position then always follows the formula
     * leftMargin = tabSpacing * index + tabOffset.
     */
    private void setupTabLine() {
        tabLineParams = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Worked example, in the units DensityUtil.dp returns: index 0 puts the line at 33, index
        // 1 at 91, and index 2 at 149.
        tabLineWidth = DensityUtil.dp(14);
        tabOffset = DensityUtil.dp(33);
        tabSpacing = DensityUtil.dp(58);
        tabLineParams.width = tabLineWidth;
        tabLine.setLayoutParams(tabLineParams);
    }

    private void setupTabs() {
        for (int i = 0; i < tabIds.length; i++) {
            tabViews[i] = contentView.findViewById(tabIds[i]);
            tabViews[i].setOnClickListener(this);
            tabViews[i].setVisibility(View.VISIBLE);
        }
        this.pager.addOnPageChangeListener(this);
    }

    /**
     * Looks up the tab index by a linear search over tabIds. For an id that is not listed, it
     * returns without moving the line or changing the page.
     */
    private void selectTabById(int tabId) {
        int index = -1;
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == tabId) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        tabLineParams.leftMargin = tabSpacing * index + tabOffset;
        tabLine.setLayoutParams(tabLineParams);
        selectPage(index);
    }

    /**
     * Jumps to the page without animation. It only styles the chosen tab, so callers run
     * resetTabColors first to clear the previous one.
     */
    private void selectPage(int index) {
        pager.setCurrentItem(index, false);
        tabViews[index].setTextSize(30);
        tabViews[index].setTextColor(Color.parseColor("#000000"));
        currentIndex = index;
    }

    private void resetTabColors() {
        for (int i = 0; i < tabIds.length; i++) {
            tabViews[i].setTextColor(Color.parseColor("#999999"));
            tabViews[i].setTextSize(24);
        }
    }

    @Override
    protected void initData() {
        // Page order here gives the tab order: messages first, then the two follow lists.
        fragments = new ArrayList<>();
        fragments.add(MessageListFragment.newInstance(1));
        fragments.add(NewFollowFragment.newInstance(1));
        fragments.add(NewFollowFragment.newInstance(2));
        this.pagerAdapter = new FragmentListAdapter(getFragmentManagerCompat(), fragments);
        this.pager.setAdapter(pagerAdapter);

        UserDataManager.getInstance().setOnRefreshListener(new UserDataManager.RefreshListener() {

            @Override
            public void onRefresh() {
                if (pager != null) {
                    // The tab jump happens only when four tab ids are configured; with the three
                    // set in initViews, this branch is not taken.
                    if (tabIds.length == 4) {
                        selectTabById(R.id.tv_message4);
                    }
                }

            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // Once scrolling settles, the line snaps to the exact slot of currentIndex, which
                // removes any rounding left from the drag.
                tabLineParams.leftMargin = tabSpacing * currentIndex + tabOffset;
                tabLine.setLayoutParams(tabLineParams);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // When the last page is the left one, no line update happens, so the line never travels
        // past the last tab.
        if (position + 1 == tabViews.length) {
            return;
        }
        // Dragging toward the next page. For example, with currentIndex 1, position 1 and offset
        // 0.5: (int)(29 + 58) + 33 = 120.
        if (position == currentIndex) {
            tabLineParams.leftMargin = (int) (tabSpacing * positionOffset + tabSpacing * currentIndex) + tabOffset;
        } else {
            // Dragging back toward the previous page, where position is currentIndex - 1. For
            // example, with currentIndex 1, position 0 and offset 0.25: (int)(-43.5 + 58) = 14,
            // and 14 + 33 = 47.
            tabLineParams.leftMargin = (int) (-tabSpacing * (1 - positionOffset) + tabSpacing * currentIndex) + tabOffset;
        }
        tabLine.setLayoutParams(tabLineParams);
    }

    @Override
    public void onPageSelected(int index) {
        // This runs after a swipe settles on a new page. It updates the shared index before
        // restyling, so the snap on idle uses the new tab.
        currentIndex = index;
        resetTabColors();
        selectPage(currentIndex);
    }

    @Override
    public void onClick(View view) {
        // All tabs go back to the unselected style first, because selectPage only highlights the
        // one it selects.
        resetTabColors();
        selectTabById(view.getId());
    }
}
