/*
 * open starts with height scale and alpha at zero and animates both to one; close animates them
 * back to zero and only then sets the view GONE.
 */
package com.qk.durian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A panel that opens by growing from its top edge and closes by shrinking back to it (300 ms).
 */
public class LSearchView extends LinearLayout {

    private static final int DURATION = 300;

    public LSearchView(Context context) {
        super(context);
    }

    public LSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void open() {
        // Cancelling first drops a running close, whose end action runs only when it ends
        // normally, so it cannot hide the panel just opened.
        animate().cancel();
        setVisibility(View.VISIBLE);
        // The pivot is set each time from the current width; a Y pivot of zero keeps the top edge
        // fixed.
        setPivotX(getWidth() / 2f);
        setPivotY(0);
        setScaleY(0f);
        setAlpha(0f);
        animate().scaleY(1f).alpha(1f).setDuration(DURATION).start();
    }

    public void close() {
        animate().cancel();
        setPivotX(getWidth() / 2f);
        setPivotY(0);
        animate().scaleY(0f).alpha(0f).setDuration(DURATION)
                .withEndAction(() -> setVisibility(View.GONE)).start();
    }
}
