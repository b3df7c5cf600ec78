/*
 * Serves prebuilt gift-panel page views to a ViewPager. instantiateItem attaches the view for the
 * position and returns it as the page key, destroyItem detaches it, and isViewFromObject compares
 * by identity.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 礼物面板的分页：每页一个已建好的 View
 */
public class GiftPageAdapter extends BasePagerAdapter {

    private final List<View> pages;

    public GiftPageAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page view is reused, so it must be detached by destroyItem before it is added again;
        // addView fails on a view that still has a parent.
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
