/*
 * Shows a carousel built on an inner ViewPager. setData inflates one page view per entity up front
 * and installs an adapter that hands those same views back, binding each through the ViewBinder
 * and wiring a click to the OnItemClickListener whenever the pager instantiates it. Clipping is
 * off on this layout and on the pager, and onSizeChanged pads the pager by a sixth of the width on
 * each side, so neighbouring pages show in the margins. One page change listener at a time is
 * kept, and setBannerCurrentItem also notifies it when the page does not change.
 */
package com.qk.durian.view.livebanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.BannerEntity;

/**
 * A row of pages, one per entity, each inflated from the item layout and filled by the view
 * binder. The current page sits in the middle with a part of its neighbours showing at the
 * sides; a tap on any page goes to the item click listener.
 */
public class XBanner extends RelativeLayout {

    public interface ViewBinder {
        void bindView(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    /**
     * Created in the constructor and filling this layout.
     */
    private final ViewPager viewPager;
    /**
     * One inflated view per entity, indexed like data and reused each time the pager instantiates
     * that position.
     */
    private final List<View> pageViews = new ArrayList<>();
    /**
     * The wildcard accepts a list of any BannerEntity subtype; setData replaces null with an empty
     * list, so the field is never null.
     */
    private List<? extends BannerEntity> data = new ArrayList<>();
    private ViewBinder viewBinder;
    private OnItemClickListener onItemClickListener;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        viewPager = new ViewPager(context);
        viewPager.setClipChildren(false);
        viewPager.setClipToPadding(false);
        // Keeps two pages alive on each side, so a neighbour showing in the padding is already
        // laid out.
        viewPager.setOffscreenPageLimit(2);
        // A 10 dp gap between pages, converted to pixels.
        viewPager.setPageMargin((int) (10 * getResources().getDisplayMetrics().density));
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 360 px wide banner gets 60 px padding on each side, leaving each page 240 px wide with
        // its neighbours visible in the padding.
        viewPager.setPadding(w / 6, 0, w / 6, 0);
    }

    public void setViewBinder(ViewBinder binder) {
        viewBinder = binder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // The old listener is removed from the pager first, so only one listener set through this
        // method is registered at a time.
        if (onPageChangeListener != null) {
            viewPager.removeOnPageChangeListener(onPageChangeListener);
        }
        onPageChangeListener = listener;
        if (listener != null) {
            viewPager.addOnPageChangeListener(listener);
        }
    }

    /** The page change listener hears of the page even when it is the one already showing. */
    public void setBannerCurrentItem(int position) {
        // setCurrentItem does not report onPageSelected when the page stays the same, so the
        // listener is called directly for that case.
        if (position == viewPager.getCurrentItem() && onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
        viewPager.setCurrentItem(position);
    }

    public void setData(int layoutResId, List<? extends BannerEntity> models) {
        // null data becomes an empty list, which gives zero pages.
        data = models == null ? new ArrayList<BannerEntity>() : models;
        pageViews.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < data.size(); i++) {
            // Inflated with the pager as parent for layout params but not attached; the adapter
            // adds each view when it is needed.
            pageViews.add(inflater.inflate(layoutResId, viewPager, false));
        }
        // A fresh adapter on every call makes the pager drop the old pages and build the new ones.
        viewPager.setAdapter(new BannerAdapter());
        if (!data.isEmpty()) {
            // Also reports page 0 to the page change listener when the pager already shows item 0.
            setBannerCurrentItem(0);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The view comes from pageViews instead of being inflated here, so a page keeps its
            // view state between instantiations.
            final View view = pageViews.get(position);
            final Object model = data.get(position);
            if (viewBinder != null) {
                // Binding runs again each time the position is instantiated, not only once.
                viewBinder.bindView(XBanner.this, model, view, position);
            }
            // A new click listener is set on each instantiation and captures this position and
            // model.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(XBanner.this, model, view, position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pageViews for reuse.
            container.removeView((View) object);
        }
    }
}
