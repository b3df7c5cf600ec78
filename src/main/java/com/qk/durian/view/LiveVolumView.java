/*
 * Draws an animated volume wave: startWave creates one endless linear animator whose value runs
 * from 0 to 1 every 1200 ms, stores it in phase and redraws. onDraw paints RING_COUNT white rings
 * spread evenly along that phase, so each ring grows from the small diameter to the large one
 * while its alpha falls. stopWave cancels and drops the animator, and onDraw draws nothing while
 * no animator exists, so a stopped wave is blank. Without setVolumeRange the ring sizes come from
 * the view bounds, and detaching from the window stops the wave.
 */
package com.qk.durian.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The sound wave around a speaker's avatar: rings that grow from the smaller to the larger
 * diameter of the volume range and fade out while the wave runs.
 */
public class LiveVolumView extends View {

    /**
     * Rings are spaced 1/RING_COUNT of a cycle apart in onDraw; with 3 they sit at phase offsets
     * 0, 1/3 and 2/3.
     */
    private static final int RING_COUNT = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Diameters in pixels; while maxSize is 0, its default, onDraw derives both sizes from the
     * view bounds instead.
     */
    private int minSize;
    private int maxSize;
    private float phase;
    private ValueAnimator animator;

    public LiveVolumView(Context context) {
        super(context);
        paint.setColor(0xFFFFFFFF);
    }

    public LiveVolumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    /**
     * Sets the diameters (dp) the rings start at and end at.
     */
    public void setVolumeRange(int min, int max) {
        // Converts dp to px and truncates: with density 2.75, a min of 50 dp becomes 137 px.
        float density = getResources().getDisplayMetrics().density;
        minSize = (int) (min * density);
        maxSize = (int) (max * density);
        invalidate();
    }

    public void startWave() {
        // A second call while the wave runs keeps the existing animator instead of starting
        // another.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopWave() {
        if (animator == null) {
            return;
        }
        animator.cancel();
        // Clearing the field lets startWave start again and makes onDraw skip drawing; the
        // invalidate then erases the last frame.
        animator = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        // Without a set range the largest ring fills the smaller side and the smallest ring is two
        // thirds of it: a 90x120 view gives max 90 and min 60.
        int max = maxSize > 0 ? maxSize : Math.min(getWidth(), getHeight());
        int min = maxSize > 0 ? minSize : max * 2 / 3;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < RING_COUNT; i++) {
            // The offset wraps through % 1f: at phase 0.8 the three rings sit at 0.8, 0.133 and
            // 0.467.
            float p = (phase + (float) i / RING_COUNT) % 1f;
            // Alpha runs from 120 at the small diameter down to 0 at the large one, so a ring
            // fades out just as it wraps back to the start.
            paint.setAlpha((int) (120 * (1f - p)));
            // The radius is half the interpolated diameter: with min 60, max 90 and p 0.5 the
            // radius is 37.5.
            canvas.drawCircle(cx, cy, (min + (max - min) * p) / 2f, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopWave();
    }
}
