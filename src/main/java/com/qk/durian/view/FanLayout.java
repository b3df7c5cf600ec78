/*
 * Positions every child in onLayout from one rotation angle, so dragging, animating and selecting
 * all work by changing rotation and requesting layout. Touch handling tells a sideways drag past
 * the touch slop, which turns the wheel and snaps it on release, from a tap, which is matched to
 * the nearest child centre. Once a drag starts, the layout takes the gesture from its children.
 */
package com.qk.durian.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * Children stand on a wheel, evenly spaced and turned to face outwards, the wheel centred in the
 * layout. A sideways drag turns the wheel (scroll availability ratio = degrees per pixel), and on
 * release it settles with the nearest child at the top. A tap on a child is reported to the
 * listener; selectItem turns that child to the top.
 */
public class FanLayout extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;
    /**
     * Degrees per pixel: a 100 px drag turns the wheel 20°.
     */
    private float scrollAvailabilityRatio = 0.2f;
    /**
     * Degrees clockwise added to every child's angle; it is never wrapped, so it can grow past
     * 360.
     */
    private float rotation;
    private float downX;
    private float lastX;
    /**
     * Set once the finger has moved more than touchSlop sideways since ACTION_DOWN.
     */
    private boolean dragging;
    private final int touchSlop;
    private ValueAnimator animator;

    public FanLayout(Context context) {
        this(context, null);
    }

    public FanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setScrollAvailabilityRatio(float ratio) {
        scrollAvailabilityRatio = ratio;
    }

    public void selectItem(int position, boolean animate) {
        int count = getChildCount();
        if (position < 0 || position >= count) {
            return;
        }
        // Child i sits at rotation + 360i/count, so this rotation brings the child at position to
        // 0°, the top. Example: with 4 children, position 1 gives -90.
        float target = -360f * position / count;
        // turn the short way round
        float diff = ((target - rotation) % 360 + 540) % 360 - 180;
        // Java's % keeps the sign, so +540 makes the value positive before the final shift into
        // -180..180. Example: rotation 350 and target -90 give diff -80, ending at 270, the same
        // place as -90.
        rotateTo(rotation + diff, animate);
    }

    private void rotateTo(float target, boolean animate) {
        if (animator != null) {
            // A running turn stops first, so two animations never write rotation together.
            animator.cancel();
        }
        if (!animate) {
            rotation = target;
            requestLayout();
            return;
        }
        animator = ValueAnimator.ofFloat(rotation, target);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                // Child positions come only from onLayout, so each frame relayouts.
                requestLayout();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children get the size they ask for; the layout itself follows its own spec.
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int childMax = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            childMax = Math.max(childMax, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        float cx = (r - l) / 2f;
        float cy = (b - t) / 2f;
        // The radius keeps the largest child inside the smaller half-dimension. Example: 400×300
        // px with a largest child side of 60 gives 150 - 30 = 120.
        float radius = Math.min(cx, cy) - childMax / 2f;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            float angle = rotation + 360f * i / count;
            double rad = Math.toRadians(angle);
            int x = (int) (cx + radius * Math.sin(rad));
            // Using sin for x and minus cos for y puts 0° at the top and turns clockwise; 90° is
            // the right side.
            int y = (int) (cy - radius * Math.cos(rad));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
            // Each child is turned by its own angle, so its top faces outwards.
            child.setRotation(angle);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Past the slop sideways, the layout takes the gesture from the child; later moves
                // reach onTouchEvent with dragging already set.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                // A new touch stops a running settle or select animation.
                if (animator != null) {
                    animator.cancel();
                }
                // Returning true on down keeps the rest of the gesture here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // Stops ancestors such as a pager from taking the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Moving right increases rotation, turning the wheel clockwise.
                    rotation += (ev.getX() - lastX) * scrollAvailabilityRatio;
                    requestLayout();
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    settle();
                } else {
                    // No drag means a tap; it reaches here only when no child consumed the touch.
                    performTap(ev.getX(), ev.getY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel settles the wheel but never reports a tap.
                if (dragging) {
                    settle();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void settle() {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float step = 360f / count;
        // Example: with 5 children the step is 72°, and rotation 100 gives round(1.39) = 1, so
        // 72°.
        rotateTo(Math.round(rotation / step) * step, true);
    }

    private void performTap(float x, float y) {
        int found = -1;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Uses the layout bounds, which ignore the child's rotation; a hit lies within half
            // the larger side of a child's centre, and the nearest centre wins.
            float dx = x - (child.getLeft() + child.getRight()) / 2f;
            float dy = y - (child.getTop() + child.getBottom()) / 2f;
            float d = dx * dx + dy * dy;
            float reach = Math.max(child.getWidth(), child.getHeight()) / 2f;
            if (d <= reach * reach && d < best) {
                best = d;
                found = i;
            }
        }
        if (found >= 0 && onItemClickListener != null) {
            onItemClickListener.onItemClick(getChildAt(found), found);
        }
    }
}
