/*
 * Runs a shop screen that has three tabs backed by a ViewPager and an SVGA entrance animation
 * played over it. initData starts two flows. First, it registers a listener on the UserDataManager
 * singleton: given an animation URL, it loads and rounds the user's avatar on the thread pool,
 * parses the SVGA, and plays it with the avatar and name drawn into its "name" layer. Second, it
 * starts a LoadTask that builds the three pages only if fetchMall reports success. Tab taps and
 * page swipes both go through selectTab, which moves the underline views. onRelease clears the
 * shared static data and removes the listener.
 */
package com.qk.durian.module.me;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import unnamed.LoadTask;
import unnamed.BaseFragment;
import unnamed.ChatUtils;
import unnamed.ComeFragment;
import unnamed.HeadgearFragment;
import unnamed.ImageLoader;
import unnamed.UiUtils;
import unnamed.FragmentListAdapter;
import unnamed.DensityUtil;
import unnamed.ThreadPool;
import unnamed.ToastUtil;
import unnamed.UserDataManager;
import unnamed.UserSession;

public class ShopActivity extends MyActivity {

    private ImageView headerGuaIcon;

    private ImageView shopComeIcon;

    private TextView headerGuaText;

    private TextView shopComeText;

    private TextView messageTypeText;

    private ViewPager viewPager;

    private FragmentListAdapter pagerAdapter;

    private List<BaseFragment> pages;

    /**
     * Set to a single loop in initView, so each new URL plays once and stops.
     */
    private SVGAImageView comeAnimation;

    /**
     * line1, line2 and line3 are the underline markers for tabs 0, 1 and 2. selectTab keeps at
     * most one of them visible.
     */
    private View line1;

    private View line2;

    private View line3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_shop);
        UiUtils.setTransparentStatusBar((Activity) this);
    }

    @Override
    public void initView() {
        setTitleWithRight("个性商城", R.drawable.ic_shop_back);
        viewPager = findViewById(R.id.vp_shop);
        headerGuaIcon = findViewById(R.id.iv_header_gua);
        shopComeIcon = findViewById(R.id.iv_shop_come);
        headerGuaText = findViewById(R.id.tv_header_gua);
        shopComeText = findViewById(R.id.tv_shop_come);
        comeAnimation = findViewById(R.id.iv_come);
        messageTypeText = findViewById(R.id.tv_message_type);
        line1 = findViewById(R.id.tv_line1);
        line2 = findViewById(R.id.tv_line2);
        line3 = findViewById(R.id.tv_line3);
        comeAnimation.setLoops(1);
        // Each tab label maps to a page index. Before the pages are loaded the pager has no
        // adapter, so a tap only moves the underline.
        headerGuaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        shopComeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        messageTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });
    }

    @Override
    public void initData() {

        // The listener stays in the singleton until onRelease clears it. Each call restarts the
        // whole avatar and animation load for the URL it is given.
        UserDataManager.getInstance().setOnValueListener(new UserDataManager.ValueListener() {
            @Override
            public void onValue(final String url) {
                // The indicator is cleared in onComplete, in onError and in the malformed-URL
                // catch below.
                showLoading("载入中...");
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // The avatar is loaded and cropped round off the main thread.
                            // finalBmap exists because the anonymous callback can only capture an
                            // effectively final variable.
                            Bitmap bmap = ImageLoader.loadBitmap(UserSession.getUser().head);
                            bmap = ImageLoader.toRoundBitmap(bmap);
                            final Bitmap finalBmap = bmap;
                            SVGAParser parser = new SVGAParser(context);
                            // new URL throws MalformedURLException for a string it cannot parse.
                            // That lands in the catch below, and no animation is played.
                            parser.parse(new URL(url), new SVGAParser.ParseCompletion() {
                                @Override
                                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                                    hideLoading();
                                    // The inflated view is never attached to the screen. It only
                                    // serves as a template that createEntity renders into a
                                    // bitmap.
                                    View view = View.inflate(context, R.layout.view_live_enter_user, null);
                                    View view1 = view.findViewById(R.id.view1);
                                    View view2 = view.findViewById(R.id.view2);
                                    TextView textView = view.findViewById(R.id.tv_name);
                                    textView.setText(UserSession.getUser().name);
                                    // Passing 0 for both specs means UNSPECIFIED, so
                                    // getMeasuredWidth gives the name's natural unconstrained
                                    // width.
                                    textView.measure(0, 0);
                                    int textWidth = textView.getMeasuredWidth();
                                    // The two spacers split what is left of a 96dp box so the name
                                    // sits centered. At density 3 that is 288px; a 120px name
                                    // leaves 84px each side. A name wider than 96dp leaves no
                                    // room, so both spacers are zero.
                                    view1.getLayoutParams().width = Math.max(0, (DensityUtil.dp(96) - textWidth) / 2);
                                    view1.setBackgroundColor(0x00000000);
                                    view2.getLayoutParams().width = Math.max(0, (DensityUtil.dp(96) - textWidth) / 2);
                                    view2.setBackgroundColor(0x00000000);
                                    view.setVisibility(View.INVISIBLE);
                                    ((ImageView) view.findViewById(R.id.iv_head)).setImageBitmap(finalBmap);
                                    ((TextView)view.findViewById(R.id.tv_name)).setText(UserSession.getUser().name);
                                    // The drawable combines the parsed animation with the rendered
                                    // overlay. startAnimation then plays it once, as set in
                                    // initView.
                                    SVGADrawable svgaDrawable = new SVGADrawable(svgaVideoEntity, createEntity(view));
                                    comeAnimation.setImageDrawable(svgaDrawable);
                                    comeAnimation.startAnimation();
                                }

                                @Override
                                public void onError() {
                                    hideLoading();
                                    ToastUtil.show("加载异常，请重试");
                                }
                            });
                        } catch (MalformedURLException e) {
                            hideLoading();
                            e.printStackTrace();

                        }
                    }
                });
            }
        });

        // fetchMall runs in the background and its result is cast to boolean. A false result
        // leaves the pager with no pages.
        new LoadTask(context,true) {
            @Override
            public Object doInBackground() {
                return UserDataManager.getInstance().fetchMall();
            }

            @Override
            public void onPostExecute(View processDialogView, Object value) {
                if((boolean) value){
                    pages = new ArrayList<>();
                    // The page order must match selectTab's indexes: 0 is HeadgearFragment, and 1
                    // and 2 are the two ComeFragment instances.
                    pages.add(new HeadgearFragment());
                    pages.add(ComeFragment.newInstance(1));
                    pages.add(ComeFragment.newInstance(2));
                    pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), pages);
                    viewPager.setAdapter(pagerAdapter);
                    // Swipes call selectTab so the underline follows the page. Its nested
                    // setCurrentItem targets the page already shown, so ViewPager does not fire
                    // onPageSelected again and the calls do not loop.
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int i, float v, int i1) {

                        }

                        @Override
                        public void onPageSelected(int i) {
                            selectTab(i);
                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {

                        }
                    });
                    viewPager.setCurrentItem(0);
                }
            }
        };

    }

    // Renders the view into a bitmap for the "name" layer of the SVGA animation.
    private SVGADynamicEntity createEntity(View view) {
        Bitmap bitmap = ChatUtils.viewToBitmap(view);
        SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        // When viewToBitmap returns null, the entity is returned empty and the animation plays
        // without the avatar-and-name overlay.
        if (bitmap != null) {
            dynamicEntity.setDynamicImage(bitmap, "name");
        }
        return dynamicEntity;
    }


    @Override
    public void onRelease() {
        // These lists live in static fields on UserDataManager. Nulling them drops this visit's
        // data from the shared state.
        UserDataManager.effectList = null;
        UserDataManager.ornamentsList = null;
        UserDataManager.ornaments = null;
        // Removes the listener, so a URL delivered after this screen is gone no longer reaches a
        // callback that captures this activity.
        UserDataManager.getInstance().setOnValueListener(null);
    }

    public void hideLines() {
        line3.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line1.setVisibility(View.GONE);
    }

    private void selectTab(int index) {
        // Clearing all three underlines first keeps at most one visible. An index outside 0 to 2
        // leaves none shown.
        hideLines();
        viewPager.setCurrentItem(index);
        switch (index) {
            case 0:
                line1.setVisibility(View.VISIBLE);
                break;
            case 1:
                line2.setVisibility(View.VISIBLE);
                break;
            case 2:
                line3.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void onClickTopRight(View v) {
        // The top-right icon opens BackPackActivity.
        openActivity(BackPackActivity.class);
    }
}
