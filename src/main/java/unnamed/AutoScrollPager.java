/*
 * Turns a fixed list of page views into an endless, self-advancing carousel. The adapter reports a
 * huge page count and maps each position back into the list with a modulo, and the pager starts
 * far from page zero so both swipe directions have room. A Handler chain moves one page forward
 * per interval, and it shares the isTouching and skipNextScroll flags with the touch listener so
 * it stays still while a finger is down and for one tick after release. Indicator views follow the
 * selected page, and a Scroller installed by reflection lets the slide duration differ between
 * user drags and programmatic moves.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AutoScrollPager extends ViewPager {
    public static final String TAG = "alv";

    /**
     * Only startAutoScroll uses this fixed 3000 ms value; scheduleNext accepts any positive
     * interval.
     */
    private final int autoScrollInterval = 3000;  // 自动滚动的间隔时间
    private Handler handler;
    private List<View> pageViews;
    /**
     * Applied while the user drags, so the snap after release uses it; the 200 ms default comes
     * from the constructor.
     */
    private int idleDuration;
    /**
     * Applied once scrolling is idle again, so the auto-advance slides use it; 550 ms by default.
     */
    private int settleDuration;
    private DurationScroller scroller;
    /**
     * Holds the last interval passed to scheduleNext so that onAttachedToWindow can resume; it
     * stays 0 until scheduling starts, and attaching then schedules nothing.
     */
    private int intervalMs;
    /**
     * Written by the touch listener and read by the Handler runnable, which does nothing while it
     * is true.
     */
    public boolean isTouching;
    /**
     * Set when a finger lifts, so the next tick is skipped and the page does not jump right after
     * a manual swipe.
     */
    public boolean skipNextScroll;

    private PageClickListener pageClickListener;

    public AutoScrollPager(Context context, PageClickListener pageClickListener, List<View> vs,
                           final View[] points, final int idleId, final int selectedId) {
        super(context);
        this.pageClickListener = pageClickListener;
        pageViews = vs;

        this.setAdapter(new LoopPagerAdapter(vs));
        // Starting at size × 1,000,000 keeps the item index a multiple of the size, so the first
        // view shows first. With 3 views it starts at 3,000,000, far below Integer.MAX_VALUE in
        // both directions.
        this.setCurrentItem(pageViews.size() * 1000000); // 设置初始页，保证页数足够多

        if (points != null) {
            // set point sates
            for (int i = 0; i < vs.size(); i++) {
                points[i].setBackgroundResource(i == 0 ? selectedId : idleId);
                points[i].setVisibility(View.VISIBLE);
            }
            for (int i = vs.size(); i < points.length; i++) {
                points[i].setVisibility(View.GONE);
            }
        }

        this.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

                // Maps the virtual position back to a list index, e.g. position 3,000,004 with 3
                // views gives dot 1.
                int index = position % pageViews.size();
                if (points != null) {
                    for (int i = 0, l = points.length; i < l; i++) {
                        points[i].setBackgroundResource(i == index ? selectedId : idleId);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Switching the Scroller's duration here means a drag ends with the short
                // idleDuration snap, and later setCurrentItem calls animate with settleDuration. A
                // zero value leaves the current duration in place.
                switch (i) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        if (idleDuration > 0) {
                            setScrollDuration(idleDuration);
                        }
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (settleDuration > 0) {
                            setScrollDuration(settleDuration);
                        }
                        break;
                }
            }
        });

        this.setOnTouchListener(new OnTouchListener() {
            // touchSlop is 10 raw pixels with no density scaling; the same threshold decides both
            // taps and drag direction.
            float downX, downY, touchSlop = 10;
            boolean directionChecked, horizontal;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each new gesture resets the direction check, so the next move measures
                        // against this down point.
                        isTouching = true;
                        directionChecked = false;
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (isTouching) {
                            isTouching = false;
                            // Marked for both UP and CANCEL, so any finished touch delays
                            // auto-scroll by one tick.
                            skipNextScroll = true;
                            float upX = event.getX();
                            float upY = event.getY();
                            // A tap means down and up within 10 raw pixels on both axes. CANCEL
                            // shares this path but never counts as a click.
                            if (event.getAction() == MotionEvent.ACTION_UP
                                    && Math.abs(upX - downX) < touchSlop
                                    && Math.abs(upY - downY) < touchSlop) {
                                if (pageClickListener != null) {
                                    pageClickListener.onPageClick(getCurPosition());
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!directionChecked) {
                            float deltaX = Math.abs(event.getX() - downX);
                            float deltaY = Math.abs(event.getY() - downY);
                            directionChecked = deltaX >= touchSlop || deltaY >= touchSlop;
                            // The direction is fixed once, at the first move of each gesture
                            // that leaves the slop.
                            // Example: dx 20, dy 10 gives 14 > 10, so horizontal; dx 10, dy 8
                            // gives 7, so not. A horizontal gesture asks the parents not to
                            // intercept.
                            if (deltaX * 0.7 > deltaY) {
                                horizontal = true;
                            } else {
                                horizontal = false;
                            }
                        }
                        // Runs on every move, with the direction fixed for the rest of the gesture
                        // once it has been checked.
                        requestDisallowInterceptTouchEvent(horizontal);
                        break;
                }
                // Returning false lets ViewPager still process every event, so swiping works
                // alongside the tap detection.
                return false;
            }
        });
        // Installs the custom Scroller at construction, with the settle duration active.
        setDurations(200, 550);
    }

    public int getCount() {
        return this.pageViews.size();
    }

    public int getCurPosition() {
        // Gives the index into the real view list, from 0 to size − 1; it is the value passed to
        // PageClickListener.
        return getCurrentItem() % this.pageViews.size();
    }

    public void startAutoScroll() {
        scheduleNext(autoScrollInterval);
    }

    /**
     * Positive intervals only; zero or negative is ignored. Clearing all pending callbacks before
     * posting keeps a single chain alive, so calling this again restarts the timer instead of
     * doubling it.
     */
    public void scheduleNext(final int interval) {
        if (interval <= 0) {
            return;
        }
        intervalMs = interval;
        if (handler == null) {
            handler = new Handler();
        } else {
            handler.removeCallbacksAndMessages(null);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rescheduling before the checks keeps the chain going even on ticks that are
                // skipped for a touch.
                scheduleNext(interval);
                if (isTouching) {
                    return;
                }
                if (skipNextScroll) {
                    skipNextScroll = false;
                    return;
                }
                // Moving to the next virtual index never wraps, because the count is effectively
                // unlimited.
                AutoScrollPager.this.setCurrentItem(AutoScrollPager.this.getCurrentItem() + 1);
            }
        }, interval);
    }

    /**
     * Only the Handler chain is cancelled; intervalMs is kept, so re-attaching resumes. The +1
     * then −1 pair ends on the item index it started from.
     */
    public void stopAutoScroll() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            setCurrentItem(getCurrentItem() + 1);
            setCurrentItem(getCurrentItem() - 1);
        }
    }

    /**
     * Stores both durations and makes the settle duration active immediately.
     */
    public void setDurations(int idleMs, int settleMs) {
        idleDuration = idleMs;
        settleDuration = settleMs;
        setScrollDuration(settleMs);
    }

    /**
     * The first call swaps ViewPager's private mScroller for a DurationScroller through
     * reflection; later calls only change its duration. If the reflection fails, the stack trace
     * is printed, scroller stays null and the next call tries again.
     */
    public void setScrollDuration(int durationMs) {
        Field field;
        try {
            if (scroller == null) {
                field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);

                scroller = new DurationScroller(getContext(),
                        new LinearInterpolator());
                scroller.setDuration(durationMs);

                field.set(this, scroller);
            } else {
                scroller.setDuration(durationMs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both startScroll overloads discard the requested duration and use the stored one, which is
     * 300 ms until setDuration is called.
     */
    class DurationScroller extends Scroller {
        private int duration = 300;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int ms) {
            duration = ms;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy,
                                int notUsedDuration) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }


    /**
     * Loops the views: positions wrap with a modulo, each view object doubles as its page key, and
     * destroyItem leaves views in the container, so a view that is revisited is already attached.
     */
    class LoopPagerAdapter extends BasePagerAdapter {

        private List<View> views;

        public LoopPagerAdapter(List<View> vs) {
            // A two-item list is copied into a new ArrayList; any other list is shared with the
            // caller.
            if (vs.size() == 2) {
                views = new ArrayList<>();
                views.addAll(vs);
            } else {
                views = vs;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                // E.g. position 3,000,005 with 3 views maps to view 2. The catch swallows the
                // exception addView throws when that view already has a parent, and the same view
                // is still returned.
                position %= views.size();
                container.addView(views.get(position), 0);
            } catch (Exception e) {
            }
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE; // 返回极大的页数
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Resumes auto-scroll with the last interval when the view is shown again; this does nothing
     * before the first schedule.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext(intervalMs);
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels the Handler chain so no ticks run while detached.
        super.onDetachedFromWindow();
        stopAutoScroll();
    }
}
