/*
 * Draws snowflake bitmaps that fall from above the view, spin, and reappear above the top after
 * dropping past the bottom. An endlessly repeating ValueAnimator is only a frame tick. Its
 * listener advances each Snowflake by the wall-clock time since the last frame and calls
 * invalidate(), and onDraw paints each flake rotated about its center. stop() discards the
 * animator and restart() rebuilds it with the same listener logic, so the two work as a pair.
 * onSizeChanged clears the flakes and restarts the ticker only while an animator exists.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.qk.durian.R;

import java.util.ArrayList;

public class SnowView extends View {
    ValueAnimator animator;
    long startTime;      // animation start
    long lastTime;       // last frame
    /**
     * The four images are used in turn, so flake i gets resIds[i % 4].
     */
    int[] resIds = {R.drawable.ic_snow1, R.drawable.ic_snow2, R.drawable.ic_snow3, R.drawable.ic_snow4};  // Snowflake
    ArrayList<Snowflake> flakes = new ArrayList<>();
    Matrix matrix = new Matrix();

    private Context context;
    /**
     * Count of flakes that are updated and drawn; addFlakes keeps it equal to the list size.
     */
    private int flakeCount = 0;

    public SnowView(Context c) {
        super(c);
        this.context = c;

        // create valueanimator
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(500);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = System.currentTimeMillis();
                // Seconds since the previous frame; e.g. 20 ms with fallSpeed 150 moves a flake 3
                // px down.
                float delta = (now - lastTime) / 1000.f;
                lastTime = now;
                for (int i = 0; i < flakeCount; i++) {
                    Snowflake flake = flakes.get(i);
                    flake.posY += flake.fallSpeed * delta;
                    // Wraps only after the top edge has passed the view's bottom, placing the
                    // flake just above the top with its full height hidden.
                    if (flake.posY > getHeight()) {
                        flake.posY = 0 - flake.height;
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
        flakes.clear();
        flakeCount = 0;
        // Adding zero leaves the view empty; flakes come only from later addFlakes calls, since
        // the old ones were placed for the previous width.
        addFlakes(0);
        // cancel previous animation if any
        if (animator == null) return;
        animator.cancel();

        // start infinite animation
        startTime = System.currentTimeMillis();
        // Resetting lastTime keeps the first delta small rather than covering the time since the
        // last frame.
        lastTime = startTime;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < flakeCount; i++) {
            Snowflake flake = flakes.get(i);

            // set matrix to scale and translate
            matrix.setTranslate(-flake.width / 2, -flake.height / 2);
            matrix.postRotate(flake.angle);
            matrix.postTranslate(flake.width / 2 + flake.posX, flake.height / 2 + flake.posY);
            // draw bitmap at matrix position
            canvas.drawBitmap(flake.bitmap, matrix, null);
        }
    }

    public void addFlakes(int nums) {
        // The limit is checked before adding, so 48 flakes plus a call with 10 gives 58; once past
        // 50 nothing more is added.
        if (flakeCount <= 50) {
            for (int i = 0; i < nums; i++) {
                flakes.add(Snowflake.create(getWidth(), resIds[i % resIds.length], context));
            }
            flakeCount += nums;
        }
    }

    public void restart() {
        // start
        startTime = System.currentTimeMillis();
        lastTime = startTime;
        // Restarting also empties the view, as a resize does, so callers must add flakes again.
        flakes.clear();
        flakeCount = 0;
        addFlakes(0);
        // Rebuilds the ticker dropped by stop(); the listener repeats the constructor's, so the
        // motion stays the same.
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
                    for (int i = 0; i < flakeCount; i++) {
                        Snowflake flake = flakes.get(i);
                        flake.posY += flake.fallSpeed * delta;
                        if (flake.posY > getHeight()) {
                            flake.posY = 0 - flake.height;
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
        if (animator == null) return;
        if (animator.isRunning()) {
            animator.cancel();
        }
        // Removing the listener and nulling the field is how restart() knows it must build a new
        // animator.
        animator.removeAllUpdateListeners();
        animator = null;
    }

    public boolean isRunning() {
        if (animator == null) return false;
        return animator.isRunning();
    }

    public int getStarNums() {
        return this.flakeCount;
    }
}
