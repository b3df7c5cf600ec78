/*
 * Shows two ranking lists in a ViewPager, one MusicRankFragment built with 1 and one built with 2,
 * under two image tabs. A tab shows its selected drawable while its page is current and its
 * unselected one otherwise. Tapping a tab sets both images and moves the pager, while a swipe
 * updates the images through onPageSelected.
 */
package com.qk.durian.module.home.musiccard;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.FragmentListAdapter;
import unnamed.MusicRankFragment;
import unnamed.BaseFragment;

/**
 * 声鉴卡排行榜
 */
public class MusicRankActivity extends MyActivity {
    private ViewPager viewPager;
    private FragmentListAdapter pagerAdapter;
    private List<BaseFragment> fragments;
    private ImageView tabFirst,tabSecond;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_music_rank);
    }

    @Override
    public void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_music);
        tabFirst = (ImageView) findViewById(R.id.iv_m_first);
        tabSecond = (ImageView) findViewById(R.id.iv_m_two);
        fragments = new ArrayList<>();
        // List order fixes the page index: the fragment built with 1 is page 0 under tabFirst, and
        // the one built with 2 is page 1 under tabSecond.
        fragments.add(MusicRankFragment.newInstance(1));
        fragments.add(MusicRankFragment.newInstance(2));
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                 // With only two pages, every position other than 0 means the second tab.
                 if(position == 0){
                     tabFirst.setImageResource(R.drawable.ic_rank_miao_y);
                     tabSecond.setImageResource(R.drawable.ic_rank_mo_n);
                 } else {
                     tabFirst.setImageResource(R.drawable.ic_rank_miao_n);
                     tabSecond.setImageResource(R.drawable.ic_rank_mo_y);
                 }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initData() {
        findViewById(R.id.v_rank_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the images here makes a tap show at once without waiting for
                // onPageSelected, which sets them again only when the page actually changes.
                tabFirst.setImageResource(R.drawable.ic_rank_miao_y);
                tabSecond.setImageResource(R.drawable.ic_rank_mo_n);
                viewPager.setCurrentItem(0);
            }
        });
        tabSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabFirst.setImageResource(R.drawable.ic_rank_miao_n);
                tabSecond.setImageResource(R.drawable.ic_rank_mo_y);
                viewPager.setCurrentItem(1);
            }
        });
    }
}
