/*
 * Turns taps and mostly horizontal flings on the card into a 300 ms fade to transparent plus a
 * call to the registered SoundBack. Every touch goes through one GestureDetector, whose listener
 * claims each down event so that the later tap and fling callbacks arrive. The view never brings
 * its own alpha back.
 */
package com.qk.durian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The front card of the recording subjects: a tap or a sideways fling fades it out and asks its
 * SoundBack for the next subject; the caller fades it back in.
 */
public class SoundTextActionView extends LinearLayout {

    public interface SoundBack {
        void onSoundBack();
    }

    private SoundBack soundBack;
    private GestureDetector detector;

    public SoundTextActionView(Context context) {
        super(context);
        init(context);
    }

    public SoundTextActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the detector receiving the rest of the gesture;
                // false would end the gesture at its first event.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                next();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only when horizontal speed exceeds vertical speed; vertical
                // flings return false and change nothing.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    next();
                    return true;
                }
                return false;
            }
        });
    }

    public void setSoundBack(SoundBack soundBack) {
        this.soundBack = soundBack;
    }

    private void next() {
        // The listener is called right away, not when the fade ends.
        animate().alpha(0f).setDuration(300).start();
        if (soundBack != null) {
            soundBack.onSoundBack();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
