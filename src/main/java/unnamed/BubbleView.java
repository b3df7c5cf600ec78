/*
 * Animates bubble bitmaps that rise from below the screen, spin, and wrap back to the bottom after
 * passing the top. An endlessly repeating ValueAnimator serves only as a frame tick. Its listener
 * moves every Star in bubbles by the elapsed wall-clock time and calls invalidate(), and onDraw
 * then paints each bubble rotated about its center. Size changes and window attach/detach restart
 * or pause the ticker. Bubbles come only from addBubbles, which onSizeChanged calls with zero.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.qk.durian.R;

import java.util.ArrayList;

public class BubbleView extends View {
    ValueAnimator animator;
    long startTime;      // animation start
    long lastTime;       // last frame
    /**
     * Images used in turn by addBubbles, so even indexes get ic_qipao and odd ones ic_qipao3.
     */
    int[] resIds = {R.drawable.ic_qipao, R.drawable.ic_qipao3};
    ArrayList<Star> bubbles = new ArrayList<>();
    Matrix matrix = new Matrix();
    private Context context;
    private int starCount = 0;

    public BubbleView(Context c) {
        super(c);
        this.context = c;

        // create valueanimator
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // The 0..1 value is never read; the duration and infinite repeat only keep update
        // callbacks coming every frame.
        animator.setDuration(500);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = System.currentTimeMillis();
                // Seconds since the previous frame; e.g. 16 ms gives 0.016, so a bubble with
                // fallSpeed 200 rises 3.2 px.
                float delta = (now - lastTime) / 1000.f;
                lastTime = now;
                for (int i = 0; i < starCount; i++) {
                    Star flake = bubbles.get(i);
                    flake.posY -= flake.fallSpeed * delta;
                    // Wraps as soon as the top edge passes 0, while the bubble is still partly
                    // visible, restarting it at screenHeight plus its height.
                    if (flake.posY < 0) {
                        flake.posY = DensityUtil.screenHeight + flake.height;
                    }
                    flake.angle += flake.spin * delta;
                }
                // force a redraw
                invalidate();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bubbles.clear();
        starCount = 0;
        // Adding zero leaves the view empty until a caller adds bubbles; old ones are dropped
        // because their x range came from the previous width.
        addBubbles(0);
        // cancel previous animation if any
        if (animator != null) animator.cancel();

        // start infinite animation
        startTime = System.currentTimeMillis();
        // Resetting lastTime keeps the first frame's delta near zero instead of covering the time
        // since the last frame.
        lastTime = startTime;
        if (animator != null) animator.start();
    }

    /**
     * Remembers across a detach whether the ticker was running, so onAttachedToWindow resumes only
     * what was playing.
     */
    private boolean runningBeforeDetach;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (runningBeforeDetach && animator != null && !animator.isRunning()) {
            // Skips the detached interval; otherwise the first delta would jump bubbles by the
            // whole time away.
            lastTime = System.currentTimeMillis();
            animator.start();
        }
        runningBeforeDetach = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        runningBeforeDetach = animator != null && animator.isRunning();
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < starCount; i++) {
            Star flake = bubbles.get(i);

            // set matrix to scale and translate
            matrix.setTranslate(-flake.width / 2, -flake.height / 2);
            matrix.postRotate(flake.angle);
            matrix.postTranslate(flake.width / 2 + flake.posX, flake.height / 2 + flake.posY);
            // draw bitmap at matrix position
            canvas.drawBitmap(flake.bitmap, matrix, null);
        }
    }

    public void addBubbles(int nums) {
        // The cap is tested before adding, so at starCount 5 a call with 3 leaves 8, and once
        // above 5 further calls add nothing.
        if (starCount <= 5) {
            for (int i = 0; i < nums; i++) {
                bubbles.add(Star.create(getWidth(), resIds[i % resIds.length], context, true));
            }
            starCount += nums;
        }
    }

    public void restart() {
        // start
        startTime = System.currentTimeMillis();
        lastTime = startTime;

        // Bubbles keep their positions; only the timing is reset and the ticker resumed if it had
        // stopped.
        if (!animator.isRunning()) animator.start();
    }

    public boolean isRunning() {
        if (animator == null) return false;
        return animator.isRunning();
    }

    public int getStarNums() {
        return this.starCount;
    }
}
