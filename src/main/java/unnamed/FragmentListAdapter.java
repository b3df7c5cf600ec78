package unnamed;
public class FragmentListAdapter extends android.support.v4.app.FragmentPagerAdapter { public FragmentListAdapter(android.support.v4.app.FragmentManager fm){super(fm);} }
