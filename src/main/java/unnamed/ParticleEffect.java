/*
 * Animates a burst of particles inside a parent view. start finds the emitter's centre in the
 * parent's coordinates and adds one ImageView per particle there. Each particle animates in a
 * random direction over a random distance while fading out, and is removed when its animation
 * ends. Speeds given to setSpeedRange apply to every later start call.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Random;

/**
 * A burst of particles: image views of one drawable thrown from the centre of an emitter view in
 * random directions, each moving for the time to live while it fades, inside the parent view
 * (found by id in the activity).
 */
public class ParticleEffect {

    private final Activity activity;
    private final int maxParticles;
    private final int drawableRes;
    private final long timeToLive;
    private final int parentViewId;
    /**
     * Default speeds are in dp per millisecond; start converts them to pixels with the screen
     * density.
     */
    private float minSpeed = 0.1f;
    private float maxSpeed = 0.2f;
    private final Random random = new Random();

    public ParticleEffect(Activity activity, int maxParticles, int drawableRes, long timeToLive, int parentViewId) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableRes = drawableRes;
        this.timeToLive = timeToLive;
        this.parentViewId = parentViewId;
    }

    /**
     * Speeds in dp per millisecond.
     */
    public ParticleEffect setSpeedRange(float minSpeed, float maxSpeed) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        return this;
    }

    /**
     * Throws count particles (at most the maximum) from the emitter's centre.
     */
    public void start(View emitter, int count) {
        // The parent is looked up on every call; if the activity has no such view, no particles
        // are made.
        final ViewGroup parent = (ViewGroup) activity.findViewById(parentViewId);
        if (parent == null) {
            return;
        }
        int[] parentLocation = new int[2];
        int[] emitterLocation = new int[2];
        parent.getLocationOnScreen(parentLocation);
        emitter.getLocationOnScreen(emitterLocation);
        // The emitter's screen position minus the parent's, plus half the emitter's size. For
        // example, an emitter at x 300 with width 40, inside a parent at x 100, gives cx 220.
        float cx = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
        float cy = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;
        float density = activity.getResources().getDisplayMetrics().density;
        // count is capped at maxParticles, and a count of zero or less adds nothing.
        int n = Math.min(count, maxParticles);
        for (int i = 0; i < n; i++) {
            final ImageView particle = new ImageView(activity);
            particle.setImageResource(drawableRes);
            parent.addView(particle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Measuring before layout gives the drawable's size, so the translation can centre the
            // particle on (cx, cy).
            particle.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            particle.setTranslationX(cx - particle.getMeasuredWidth() / 2f);
            particle.setTranslationY(cy - particle.getMeasuredHeight() / 2f);
            double angle = random.nextDouble() * Math.PI * 2;
            // The travel distance is speed × density × time to live. For example, 0.15 dp/ms at
            // density 2 over 1000 ms gives 300 px.
            float distance = (minSpeed + random.nextFloat() * (maxSpeed - minSpeed)) * density * timeToLive;
            particle.animate()
                    .translationXBy((float) (Math.cos(angle) * distance))
                    .translationYBy((float) (Math.sin(angle) * distance))
                    .alpha(0f)
                    .setDuration(timeToLive)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Removing the faded view stops the parent from filling up with
                            // finished particles.
                            parent.removeView(particle);
                        }
                    })
                    .start();
        }
    }
}
