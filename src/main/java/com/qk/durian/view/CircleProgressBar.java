/*
 * Draws a faint full ring and, over it, an arc of progress percent of the circle starting at the
 * top, stroked with a SweepGradient. The gradient is built lazily in onDraw and dropped whenever
 * the colours or the size change, so the next draw rebuilds it around the new centre.
 */
package com.qk.durian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0-100), painted in a gradient of
 * the colour array.
 */
public class CircleProgressBar extends View {

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * SweepGradient needs at least two colours; by default both are white.
     */
    private int[] colors = {0xFFFFFFFF, 0xFFFFFFFF};
    private int progress;

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float stroke = 3 * getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        backPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        // Clamped, so 150 draws as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setColorArray(int[] colors) {
        this.colors = colors;
        progressPaint.setShader(null);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        progressPaint.setShader(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = backPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        // A square on the shorter side, centred and inset by half the stroke so the stroke stays
        // inside the view.
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(oval, 0, 360, false, backPaint);
        if (progressPaint.getShader() == null) {
            SweepGradient gradient = new SweepGradient(oval.centerX(), oval.centerY(), colors, null);
            Matrix matrix = new Matrix();
            // A SweepGradient starts at 3 o'clock; rotating it -90° makes the first colour begin
            // at the top, where the arc begins.
            matrix.setRotate(-90, oval.centerX(), oval.centerY());
            gradient.setLocalMatrix(matrix);
            progressPaint.setShader(gradient);
        }
        // Example: progress 25 gives a 90° sweep, from the top to 3 o'clock.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
    }
}
