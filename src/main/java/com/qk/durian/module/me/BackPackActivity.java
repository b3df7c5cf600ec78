/*
 * Shows the backpack as a ViewPager of four BackPackFragment pages under a row of clickable tabs.
 * initView builds one page per tab id and wires each tab to selectTab. It also listens for swipes,
 * so selectTab is reached from both tap and swipe. selectTab moves the pager and shows only the
 * matching underline.
 */
package com.qk.durian.module.me;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackPackFragment;
import unnamed.BaseFragment;
import unnamed.FragmentListAdapter;

/**
 * 我的背包：四个页签 靓号、入场特效、头饰、气泡，即 BackPackFragment 类型 1 到 4。
 * 页签下各有一条下划线，页签与页面双向联动，与 ShopActivity 相同。
 */
public class BackPackActivity extends MyActivity {

    private ViewPager viewPager;
    /**
     * tabIds, lineIds and the pages must keep the same length and order, because index i in each
     * refers to the same tab.
     */
    private final int[] tabIds = {R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4};
    private final int[] lineIds = {R.id.tv_line1, R.id.tv_line2, R.id.tv_line3, R.id.tv_line4};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_back_pack);
    }

    @Override
    protected void initView() {
        setTitleText("我的背包");
        viewPager = (ViewPager) findViewById(R.id.vp_back_pack);
        List<BaseFragment> pages = new ArrayList<>();
        for (int i = 0; i < tabIds.length; i++) {
            // Page types start at 1, so tab index 0 maps to type 1 and index 3 maps to type 4.
            pages.add(BackPackFragment.newInstance(i + 1));
            // The listener needs a final copy of i to capture this tab's index.
            final int index = i;
            findViewById(tabIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), pages));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // This runs after the adapter is set, so the pager and the underline both start on the
        // first tab.
        selectTab(0);
    }

    /** Shows only the underline of index; the second call through onPageSelected changes nothing. */
    private void selectTab(int index) {
        viewPager.setCurrentItem(index);
        for (int i = 0; i < lineIds.length; i++) {
            findViewById(lineIds[i]).setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
