/*
 * Animates star bitmaps from caller-given resources that rise from below the screen, optionally
 * spin, and return to the bottom once fully above the top. A repeating ValueAnimator serves only
 * as a frame tick. Its listener moves every Star in stars by the elapsed wall-clock time and
 * invalidates the view, and onDraw paints each star rotated about its center. onSizeChanged
 * rebuilds the same number of stars for the new width. restart() empties the view and replaces the
 * animator, while stop() tears the animator down only if it is running.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class StarView extends View {
    ValueAnimator animator;
    long startTime;      // animation start
    long lastTime;       // last frame
    /**
     * Images used in turn by addStars; the array needs at least one id, since each index is i %
     * resIds.length.
     */
    int[] resIds;
    ArrayList<Star> stars = new ArrayList<>();
    Matrix matrix = new Matrix();

    private Context context;
    /**
     * Cap checked by addStars; the value 30 also decides whether new stars get a random angle and
     * spin.
     */
    public int maxStars = 30;
    public int starCount = 0;

    public StarView(Context c, int[] bitmap, int maxStars) {
        super(c);
        this.context = c;
        resIds = bitmap;
        this.maxStars = maxStars;

        // create valueanimator
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(500);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = System.currentTimeMillis();
                // Seconds since the last frame; e.g. 16 ms with fallSpeed 250 lifts a star 4 px.
                float delta = (now - lastTime) / 1000.f;
                lastTime = now;
                for (int i = 0; i < starCount; i++) {
                    Star flake = stars.get(i);
                    flake.posY -= flake.fallSpeed * delta;
                    // Waits until the whole bitmap is above 0 before moving it back below the
                    // bottom, so stars leave the screen fully rather than vanishing.
                    if (flake.posY + flake.height < 0) {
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
        // Keeps the count so a resize regenerates as many stars as before, each with x spread over
        // the new width and starting below the bottom.
        int count = starCount;
        stars.clear();
        starCount = 0;
        addStars(count);
        // cancel previous animation if any
        if (animator == null) return;
        animator.cancel();

        // start infinite animation
        startTime = System.currentTimeMillis();
        lastTime = startTime;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < starCount; i++) {
            Star flake = stars.get(i);

            // set matrix to scale and translate
            matrix.setTranslate(-flake.width / 2, -flake.height / 2);
            matrix.postRotate(flake.angle);
            matrix.postTranslate(flake.width / 2 + flake.posX, flake.height / 2 + flake.posY);
            // draw bitmap at matrix position
            canvas.drawBitmap(flake.bitmap, matrix, null);
        }
    }

    public void addStars(int nums) {
        // Tested before adding, so with maxStars 30 a call at 28 with 5 yields 33; once past the
        // cap further calls add nothing.
        if (starCount <= maxStars) {
            for (int i = 0; i < nums; i++) {
                // Passing maxStars == 30 makes stars spin only when the view was built with a cap
                // of 30; otherwise angle and spin stay 0.
                stars.add(Star.create(getWidth(), resIds[i % resIds.length], context, maxStars == 30));
            }
            starCount += nums;
        }
    }

    public void restart() {
        // start
        startTime = System.currentTimeMillis();
        lastTime = startTime;
        stars.clear();
        starCount = 0;
        // Leaves the view empty; stars come back only through addStars.
        addStars(0);

        if (animator != null) {
            // The old animator and its listener are always discarded and a fresh one built, so no
            // earlier listener keeps driving frames.
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(500);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    long now = System.currentTimeMillis();
                    float delta = (now - lastTime) / 1000.f;
                    lastTime = now;
                    for (int i = 0; i < starCount; i++) {
                        Star flake = stars.get(i);
                        flake.posY -= flake.fallSpeed * delta;
                        if (flake.posY + flake.height < 0) {
                            flake.posY = DensityUtil.screenHeight + flake.height;
                        }
                        flake.angle += flake.spin * delta;
                    }
                    // force a redraw
                    invalidate();
                }
            });
        }
        if (!animator.isRunning()) animator.start();
    }

    public void stop() {
        // An animator that is present but not running is kept, so isRunning() reports false and a
        // later restart() replaces it.
        if (animator != null) {
            if (animator.isRunning()) {
                animator.removeAllUpdateListeners();
                animator.cancel();
                animator = null;
            }
        }
    }

    public boolean isRunning() {
        if (animator == null) return false;
        return animator.isRunning();
    }

    public int getStarNums() {
        return this.starCount;
    }
}
