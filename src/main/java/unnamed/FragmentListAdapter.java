/*
 * Pages a ViewPager with a list of fragments: getItem returns the fragment at the position and
 * getCount the list size. The list is kept as passed, not copied.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 Fragment 列表为页的 ViewPager 适配器；只传 FragmentManager 时由子类给出 getItem / getCount
 */
public class FragmentListAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> fragments;

    /**
     * With only a FragmentManager the list is empty, so getCount is 0 unless a subclass overrides
     * both methods.
     */
    public FragmentListAdapter(FragmentManager fm) {
        this(fm, new ArrayList<Fragment>());
    }

    public FragmentListAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
