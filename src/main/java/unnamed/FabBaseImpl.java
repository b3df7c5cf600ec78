package unnamed;

import android.animation.TimeInterpolator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.ShadowViewDelegate;
import android.support.design.widget.VisibilityAwareImageButton;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;

/**
 * Base of the floating button implementations: holds the button, its background drawables and
 * shadow size; a subclass builds the background and drives elevation.
 */
abstract class FabBaseImpl {

    static final TimeInterpolator animInterpolator = new FastOutLinearInInterpolator();

    static final int[] pressedState = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    static final int[] focusedState = {android.R.attr.state_focused, android.R.attr.state_enabled};
    static final int[] enabledState = {android.R.attr.state_enabled};
    static final int[] disabledState = new int[0];

    final VisibilityAwareImageButton button;
    final ShadowViewDelegate shadowViewDelegate;

    Drawable shapeDrawable;
    Drawable borderDrawable;
    Drawable rippleDrawable;
    Drawable backgroundDrawable;
    float shadowSize;

    private final Rect tmpRect = new Rect();

    FabBaseImpl(VisibilityAwareImageButton button, ShadowViewDelegate shadowViewDelegate) {
        this.button = button;
        this.shadowViewDelegate = shadowViewDelegate;
    }

    abstract void updateBackground(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode,
                                   int rippleColor, int borderWidth);

    void setRippleColor(int rippleColor) {
        if (rippleDrawable != null) {
            DrawableCompat.setTintList(rippleDrawable, ColorStateList.valueOf(rippleColor));
        }
    }

    abstract void onStateChanged(int[] state);

    abstract void applyElevationState(float elevation, float pressedTranslationZ);

    public abstract float getElevation();

    abstract void jumpDrawableToCurrentState();

    abstract boolean requirePreDrawListener();

    abstract void getPadding(Rect rect);

    abstract GradientDrawable createShapeDrawable();

    abstract void syncShadow();

    abstract void applyInsets(Rect insets);

    abstract ShadowDelegate createShadowDelegate();

    /** A new oval of the subclass's shape type, filled white so a tint colours it. */
    GradientDrawable getShapeDrawable() {
        GradientDrawable drawable = createShapeDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.WHITE);
        return drawable;
    }

    /** An oval ring of the given width in the background colour. */
    Drawable createBorderDrawable(int borderWidth, ColorStateList backgroundTint) {
        GradientDrawable drawable = createShapeDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(borderWidth, backgroundTint);
        return drawable;
    }

    /** Reserves the shadow's room: the padding goes to the background insets and the view. */
    void updateShadow() {
        Rect rect = tmpRect;
        getPadding(rect);
        applyInsets(rect);
        shadowViewDelegate.setShadowPadding(rect.left, rect.top, rect.right, rect.bottom);
    }

    /** The shadow drawer a subclass supplies. */
    interface ShadowDelegate {
    }

    /** The shadow drawer used when the platform draws the shadow itself. */
    static class DefaultShadowDelegate implements ShadowDelegate {
    }
}
