/*
 * Fills a banner container from a list. Each call first removes the previous pager, its dots and
 * any single image. With more than one item it builds an AutoScrollPager with one image view and
 * one dot per item and starts it. With exactly one item it shows a static clickable image, and
 * with none or null it hides the container. The two show methods differ only in the item type,
 * image field, dot sizes and click target: a jump for BannerGsonInfo, a web page for
 * LiveActivityListInfo.
 */
package unnamed;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.BannerGsonInfo;
import com.qk.durian.gson.LiveActivityListInfo;
import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class BannerManager {

    public static final String TAG = "alt";

    private MyActivity activity;
    private String title;
    private RelativeLayout container;
    private AutoScrollPager pager;
    private SimpleDraweeView singleImage;
    private LinearLayout pointContainer;

    /**
     * Only the three-argument constructor sets these; the two-argument one leaves them 0.
     */
    private int designWidth, designHeight, bannerWidth, bannerHeight;
    private int paddingTop, paddingBottom;
    /**
     * Only the two-argument constructor sets these, and only showLiveBanners reads them.
     */
    private int pointWidth, pointHeight, pointMargin;

    public BannerManager(MyActivity activity, RelativeLayout container) {
        this.activity = activity;
        this.container = container;
        // Kept hidden until a show call finds at least one item.
        container.setVisibility(View.GONE);
        pointContainer = (LinearLayout) container.findViewById(R.id.v_banner_point);
        pointWidth = DensityUtil.dp(5);
        pointHeight = DensityUtil.dp(5);
        pointMargin = DensityUtil.dp(5);
    }

    public BannerManager(MyActivity activity, RelativeLayout container, String title) {
        this.activity = activity;
        this.container = container;
        container.setVisibility(View.GONE);
        pointContainer = (LinearLayout) container.findViewById(R.id.v_banner_point);

        Resources res = this.activity.getResources();
        designWidth = res.getDimensionPixelSize(R.dimen.banner_design_width);
        designHeight = res.getDimensionPixelSize(R.dimen.banner_design_height);
        int left = res.getDimensionPixelSize(R.dimen.banner_left);
        int right = res.getDimensionPixelSize(R.dimen.banner_right);
        bannerWidth = DensityUtil.screenWidth - left - right;
        // Keeps the design aspect ratio with integer math, e.g. width 1000 and a 750×300 design
        // give height 1000·300/750 = 400.
        bannerHeight = bannerWidth * designHeight / designWidth;
        this.container.getLayoutParams().height = bannerHeight;

        paddingTop = res.getDimensionPixelSize(R.dimen.banner_top);
        paddingBottom = res.getDimensionPixelSize(R.dimen.banner_bottom);

        setTitle(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void checkTitle() {
        if (!TextUtils.isEmpty(title)) {
        }
    }

    /**
     * A null list counts as empty. Removing the old pager detaches it, and its
     * onDetachedFromWindow then stops its auto-scroll.
     */
    public void showBanners(final List<BannerGsonInfo> banners) {
        int size = banners == null ? 0 : banners.size();
        if (pager != null) {
            container.removeView(pager);
            pointContainer.removeAllViews();
            pager = null;
        }
        if (singleImage != null) {
            container.removeView(singleImage);
            singleImage = null;
        }
        if (size > 1) {
            List<View> views = new ArrayList<>();
            // The dot array is exactly as long as the item list, which AutoScrollPager needs when
            // it sets dot states.
            View[] points = new View[size];

            Resources res = activity.getResources();
            int pointW = res.getDimensionPixelSize(R.dimen.banner_point_width);
            int pointH = res.getDimensionPixelSize(R.dimen.banner_point_height);
            int pointM = res.getDimensionPixelSize(R.dimen.banner_point_margin);

            for (int i = 0; i < size; i++) {
                BannerGsonInfo b = banners.get(i);
                SimpleDraweeView d = new SimpleDraweeView(activity);
                ImageLoader.loadImage(d, b.pic);
                views.add(d);

                points[i] = new View(activity);
                LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(pointW, pointH);
                // A right margin is added on every dot except the last, so gaps fall only between
                // dots.
                if (i < size - 1) {
                    pp.rightMargin = pointM;
                }
                pointContainer.addView(points[i], pp);
            }
            // The position given to the click listener is already reduced to 0..size−1, so it
            // indexes banners directly.
            pager = new AutoScrollPager(activity, new PageClickListener() {
                @Override
                public void onPageClick(int position) {
                    checkTitle();
                    JumpManager.getInstance().handleJump(activity, banners.get(position).jump);
                }
            }, views, points, R.drawable.shape_banner_point_n, R.drawable.shape_banner_point_s);
            // Index 0 puts the pager beneath the container's other children, so the dot row stays
            // on top.
            container.addView(pager, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            container.setVisibility(View.VISIBLE);
            pager.startAutoScroll();
        } else if (size == 1) {
            singleImage = new SimpleDraweeView(activity);
            singleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Added with no index, so the image goes after the existing children and is drawn
            // above them.
            container.addView(singleImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            final BannerGsonInfo b = banners.get(0);
            ImageLoader.loadImage(singleImage, b.pic);
            singleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkTitle();
                    JumpManager.getInstance().handleJump(activity, b.jump);
                }
            });
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }


    /**
     * Same rebuild flow as showBanners, but the dots use the sizes from the two-argument
     * constructor and a click opens the item's web_url with its share fields.
     */
    public void showLiveBanners(final List<LiveActivityListInfo> banners) {
        int size = banners == null ? 0 : banners.size();
        if (pager != null) {
            container.removeView(pager);
            pointContainer.removeAllViews();
            pager = null;
        }
        if (singleImage != null) {
            container.removeView(singleImage);
            singleImage = null;
        }
        if (size > 1) {
            List<View> views = new ArrayList<>();
            View[] points = new View[size];


            for (int i = 0; i < size; i++) {
                LiveActivityListInfo b = banners.get(i);
                SimpleDraweeView d = new SimpleDraweeView(activity);
                ImageLoader.loadImage(d, b.img_url);
                views.add(d);

                points[i] = new View(activity);
                LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(pointWidth, pointHeight);
                if (i < size - 1) {
                    pp.rightMargin = pointMargin;
                }
                pointContainer.addView(points[i], pp);
            }
            pager = new AutoScrollPager(activity, new PageClickListener() {
                @Override
                public void onPageClick(int position) {
                    checkTitle();
                    LiveActivityListInfo b = banners.get(position);
                    WebPageLauncher.getInstance().openUrlWithShare(activity, b.web_url, b.web_title, b.web_jump_name, b.web_jump_url, b.web_jump_title);
                }
            }, views, points, R.drawable.shape_banner_point_n, R.drawable.shape_banner_point_s);
            container.addView(pager, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            container.setVisibility(View.VISIBLE);
            pager.startAutoScroll();
        } else if (size == 1) {
            singleImage = new SimpleDraweeView(activity);
            singleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(singleImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            final LiveActivityListInfo b = banners.get(0);
            ImageLoader.loadImage(singleImage, b.img_url);
            singleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkTitle();
                    WebPageLauncher.getInstance().openUrlWithShare(activity, b.web_url, b.web_title, b.web_jump_name, b.web_jump_url, b.web_jump_title);
                }
            });
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }
}
