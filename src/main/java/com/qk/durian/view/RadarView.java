/*
 * Draws a radar: three evenly spaced stroke rings and a circle filled with a sweep gradient from
 * transparent to half-opaque white, rotated by angle to form the beam. startScan creates one
 * endless linear animator that turns angle from 0 to 360 degrees every 2000 ms and redraws.
 * stopScan cancels and drops it, and detaching from the window stops it too. onDraw always paints
 * rings and beam, so after stopping the beam stays at the angle it reached.
 */
package com.qk.durian.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A radar: three rings and a fading beam that turns once every two seconds while scanning.
 */
public class RadarView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint beamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angle;
    private ValueAnimator animator;

    public RadarView(Context context) {
        super(context);
        init();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        // One dp expressed in pixels, so the ring lines keep the same thickness on any screen
        // density.
        ringPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        ringPaint.setColor(0x66FFFFFF);
    }

    public void startScan() {
        if (animator != null) {
            return;
        }
        // A second startScan while scanning returns above, so only one animator ever drives the
        // angle.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopScan() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is centred on the new view centre, so it is rebuilt on each size change; it
        // sweeps clockwise from 0 degrees, brightening until it wraps to transparent.
        beamPaint.setShader(new SweepGradient(w / 2f, h / 2f, 0x00FFFFFF, 0x88FFFFFF));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The outer ring is inset by the stroke width to stay within the smaller side: a 200x300
        // view at density 2 gives r = 98.
        float r = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        for (int i = 1; i <= 3; i++) {
            // Radii are r/3, 2r/3 and r.
            canvas.drawCircle(cx, cy, r * i / 3f, ringPaint);
        }
        canvas.save();
        // The beam turns by rotating the canvas around the centre instead of rebuilding the
        // shader; save and restore keep the rotation off later drawing.
        canvas.rotate(angle, cx, cy);
        canvas.drawCircle(cx, cy, r, beamPaint);
        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScan();
    }
}
