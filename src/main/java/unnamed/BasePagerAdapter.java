package unnamed;

import android.support.v4.view.PagerAdapter;

/**
 * ViewPager 适配器基类，页面的创建与回收由子类实现
 */
public abstract class BasePagerAdapter extends PagerAdapter {
}
