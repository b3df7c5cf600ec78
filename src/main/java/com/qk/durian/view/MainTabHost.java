package com.qk.durian.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * The tab host of the main screen (@android:id/tabhost); it shows the tab fragments through the
 * support FragmentTabHost.
 */
public class MainTabHost extends FragmentTabHost {

    public MainTabHost(Context context) {
        super(context);
    }

    public MainTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
