/*
 * Counts the remaining whole seconds down on the view's message queue: tick removes one second,
 * redraws the text and posts itself again a second later until it reaches zero, where it stops and
 * calls the listener. initTime stops any run and sets the starting value; start begins ticking
 * unless a run is already going.
 */
package com.qk.durian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A countdown shown as mm:ss (hh:mm:ss from one hour up) that counts down once a second and
 * tells its listener when it reaches zero.
 */
public class Anticlockwise extends TextView {

    public interface OnTimeCompleteListener {
        void onTimeComplete();
    }

    private long remainSeconds;
    private boolean running;
    private OnTimeCompleteListener onTimeCompleteListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remainSeconds > 0) {
                remainSeconds--;
            }
            showTime();
            // Reaching zero ends the run here, so the listener fires once per run.
            if (remainSeconds <= 0) {
                stop();
                if (onTimeCompleteListener != null) {
                    onTimeCompleteListener.onTimeComplete();
                }
            } else {
                postDelayed(this, 1000);
            }
        }
    };

    public Anticlockwise(Context context) {
        super(context);
    }

    public Anticlockwise(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
        onTimeCompleteListener = listener;
    }

    public void initTime(long seconds) {
        stop();
        // Negative input becomes 0.
        remainSeconds = seconds < 0 ? 0 : seconds;
        showTime();
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        // At zero the first tick runs at once, so the listener fires without waiting.
        postDelayed(tick, remainSeconds > 0 ? 1000 : 0);
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
    }

    private void showTime() {
        long h = remainSeconds / 3600;
        long m = remainSeconds % 3600 / 60;
        long s = remainSeconds % 60;
        if (h > 0) {
            // Example: 3725 s shows 01:02:05; 125 s shows 02:05.
            setText(String.format(Locale.US, "%02d:%02d:%02d", h, m, s));
        } else {
            setText(String.format(Locale.US, "%02d:%02d", m, s));
        }
    }
}
