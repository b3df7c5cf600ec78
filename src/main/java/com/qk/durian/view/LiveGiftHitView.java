package com.qk.durian.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The countdown ring of the gift combo button: a thin ring with a thicker arc on it that runs
 * down from the full sweep to nothing over the duration.
 */
public class LiveGiftHitView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int size;
    private int startAngle;
    private int maxAngle = 360;
    private int duration = 5000;
    private float sweep;
    private ValueAnimator animator;

    public LiveGiftHitView(Context context) {
        super(context);
    }

    public LiveGiftHitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param ringColor     colour of the full ring
     * @param arcColor      colour of the running arc
     * @param size          diameter of the ring (px)
     * @param ringWidth     stroke of the ring (px)
     * @param arcWidth      stroke of the arc (px)
     * @param startAngle    degrees clockwise from the top where the arc begins
     * @param maxAngle      sweep of the arc at the start
     * @param duration      time (ms) the arc takes to run down
     */
    public void init(int ringColor, int arcColor, int size, int ringWidth, int arcWidth, int startAngle,
                     int maxAngle, int duration) {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(ringColor);
        ringPaint.setStrokeWidth(ringWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(arcColor);
        arcPaint.setStrokeWidth(arcWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        this.size = size;
        this.startAngle = startAngle;
        this.maxAngle = maxAngle;
        this.duration = duration;
        invalidate();
    }

    public void startAnim() {
        stopAnim();
        animator = ValueAnimator.ofFloat(maxAngle, 0f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        sweep = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = size > 0 ? size : Math.min(getWidth(), getHeight());
        float inset = Math.max(ringPaint.getStrokeWidth(), arcPaint.getStrokeWidth()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = d / 2f - inset;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        if (sweep > 0) {
            canvas.drawArc(oval, startAngle - 90, sweep, false, arcPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnim();
    }
}
