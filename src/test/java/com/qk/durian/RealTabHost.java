package com.qk.durian;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the real TabHost run under Robolectric (registered in robolectric.properties): Robolectric's own
 * TabHost shadow keeps tabs in a list of its own and looks the tab widget up in the activity, so
 * FragmentTabHost (MainTabHost) would find no TabWidget and never switch tabs. Its TabSpec shadow goes too.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
