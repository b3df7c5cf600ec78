package unnamed;

import android.widget.ImageView;

/**
 * Steps an ImageView through drawable frames, one every frameMs; the frames play once and then
 * repeat the given number of times more.
 */
public class FrameAnimator {

    public static void play(final ImageView imageView, final int[] frames, final int frameMs, final int repeat) {
        if (frames == null || frames.length == 0) {
            return;
        }
        imageView.setImageResource(frames[0]);
        imageView.postDelayed(new Runnable() {
            private int index = 0;
            private int played = 0;

            @Override
            public void run() {
                index++;
                if (index >= frames.length) {
                    played++;
                    if (played > repeat) {
                        return;
                    }
                    index = 0;
                }
                imageView.setImageResource(frames[index]);
                imageView.postDelayed(this, frameMs);
            }
        }, frameMs);
    }
}
