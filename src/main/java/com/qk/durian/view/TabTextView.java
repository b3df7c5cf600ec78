/*
 * Gives a TextView one text colour while selected and another in every other state.
 */
package com.qk.durian.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tab label whose text colour follows its selected state.
 */
public class TabTextView extends TextView {

    public TabTextView(Context context) {
        super(context);
    }

    public TabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabColors(int normalColor, int selectedColor) {
        // A state list uses the first entry that matches, so the selected entry comes first and
        // the empty state set catches all the rest.
        setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{selectedColor, normalColor}));
    }
}
