/*
 * Debounces clicks: onClick is final, so subclasses put their action in onDelayClick, which runs
 * only when interval ms have passed since the last accepted click.
 */
package unnamed;

import android.view.View;

/**
 * 防连击：距上次生效的点击不足间隔时，本次点击被忽略
 */
public abstract class DelayClickListener implements View.OnClickListener {

    private final long interval;
    private long lastClickTime;

    public DelayClickListener() {
        this(500L);
    }

    /** @param interval 两次生效点击的最小间隔，毫秒 */
    public DelayClickListener(long interval) {
        this.interval = interval;
    }

    @Override
    public final void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < interval) {
            return;
        }
        // Only accepted clicks reset the timer, so ignored clicks do not extend the wait.
        lastClickTime = now;
        onDelayClick(v);
    }

    public abstract void onDelayClick(View v);
}
