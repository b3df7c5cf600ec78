/*
 * Draws an animated horizontal bar. The setters only store colours, corner radius, target width
 * and duration; startProgress reads progress and duration and runs a linear animator from 0 to
 * that width. Each animated value is stored in current and triggers a redraw. onDraw fills a
 * rounded rect from the left edge to current across the full height, in a solid colour when one
 * colour is set and in a gradient for more.
 */
package com.qk.durian.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A horizontal bar with rounded ends, painted in a gradient of the colours, that grows from
 * nothing to the progress width (px) over the duration once startProgress is called.
 */
public class ProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int[] colors;
    private int radius;
    private int progress;
    /**
     * Milliseconds; stays 1000 unless setDuration is called before startProgress.
     */
    private int duration = 1000;
    /**
     * Bar width in px as the animation runs; it stays 0 until startProgress, so nothing is drawn
     * before that.
     */
    private float current;

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void startProgress() {
        // The end width is read now, so a later setProgress takes effect only through another
        // startProgress call.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, progress);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                current = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the animation moves or while no colours are set.
        if (current <= 0 || colors == null || colors.length == 0) {
            return;
        }
        if (colors.length == 1) {
            paint.setShader(null);
            paint.setColor(colors[0]);
        } else {
            // The gradient ends at current, so the whole colour range is squeezed into the drawn
            // width at every frame; it is rebuilt each draw.
            paint.setShader(new LinearGradient(0, 0, current, 0, colors, null, Shader.TileMode.CLAMP));
        }
        // The bar spans the full view height; radius is used for both the x and the y corner
        // radius.
        rect.set(0, 0, current, getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
