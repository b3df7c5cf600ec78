/*
 * Sums the positive item values, then draws one filled wedge per positive item in list order, each
 * sweeping 360° times its share of that sum.
 */
package com.qk.durian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.DiscItem;

/**
 * A pie: each item takes the share of the circle its value has of the sum, in its colour,
 * clockwise from the top.
 */
public class DiscView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private List<DiscItem> items = new ArrayList<>();

    public DiscView(Context context) {
        super(context);
    }

    public DiscView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<DiscItem> items) {
        // The list is kept as given and drawn again at once.
        this.items = items;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (DiscItem item : items) {
            if (item.value > 0) {
                total += item.value;
            }
        }
        // With no positive values, nothing is drawn.
        if (total <= 0) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        float start = -90;
        for (DiscItem item : items) {
            if (item.value <= 0) {
                continue;
            }
            // Example: values 1 and 3 give wedges of 90° and 270°; zero or negative items are
            // skipped and take no room.
            float sweep = 360f * item.value / total;
            paint.setColor(item.color);
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
