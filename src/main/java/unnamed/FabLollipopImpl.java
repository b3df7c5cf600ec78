/*
 * Implements floating action button behaviour on top of FabBaseImpl for API 21 and up, using view
 * elevation and platform drawables. updateBackground builds a tinted shape, optionally layered
 * over a border, wraps it in a RippleDrawable and installs it through shadowViewDelegate.
 * applyInsets later reinstalls that same ripple, wrapped in an InsetDrawable when compat padding
 * is on. applyElevationState sets elevation either directly or through a StateListAnimator, and
 * getPadding sizes compat padding from the current elevation plus shadowSize. onStateChanged and
 * jumpDrawableToCurrentState are left empty.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.design.widget.ShadowDrawableWrapper;
import android.support.design.widget.ShadowViewDelegate;
import android.support.design.widget.VisibilityAwareImageButton;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FabLollipopImpl extends FabBaseImpl {

    private InsetDrawable insetDrawable;

    public FabLollipopImpl(VisibilityAwareImageButton view, ShadowViewDelegate shadowViewDelegate) {
        super(view, shadowViewDelegate);
    }

    @Override
    void updateBackground(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode,
                          int rippleColor, int borderWidth) {
        Drawable contentBackground;

        // The shape is wrapped with DrawableCompat so the tint list and optional tint mode can be
        // applied, and the wrapped drawable replaces shapeDrawable.
        shapeDrawable = DrawableCompat.wrap(getShapeDrawable());
        DrawableCompat.setTintList(shapeDrawable, backgroundTint);
        if (backgroundTintMode != null) {
            DrawableCompat.setTintMode(shapeDrawable, backgroundTintMode);
        }

        // With a positive width, the border is the first layer and is drawn beneath the shape. A
        // width of zero or less clears any earlier border.
        if (borderWidth > 0) {
            borderDrawable = createBorderDrawable(borderWidth, backgroundTint);
            contentBackground = new LayerDrawable(new Drawable[]{borderDrawable, shapeDrawable});
        } else {
            borderDrawable = null;
            contentBackground = shapeDrawable;
        }

        // A null mask bounds the ripple by the content drawable. The same ripple is stored in both
        // rippleDrawable and backgroundDrawable, so setRippleColor and applyInsets reuse it.
        rippleDrawable = new RippleDrawable(ColorStateList.valueOf(rippleColor), contentBackground, null);
        backgroundDrawable = rippleDrawable;

        shadowViewDelegate.setBackgroundDrawable(rippleDrawable);
    }

    @Override
    void setRippleColor(int rippleColor) {
        // Only a RippleDrawable can take the color directly; any other value in the field is
        // handled by the base implementation.
        if (rippleDrawable instanceof RippleDrawable) {
            ((RippleDrawable) rippleDrawable).setColor(ColorStateList.valueOf(rippleColor));
        } else {
            super.setRippleColor(rippleColor);
        }
    }

    @Override
    void onStateChanged(int[] state) {
    }

    @Override
    void applyElevationState(float elevation, float pressedTranslationZ) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // API 21: set elevation and translationZ directly instead of using a StateListAnimator
            if (button.isEnabled()) {
                // These values are set once per call from the button's current enabled, focused
                // and pressed state.
                button.setElevation(elevation);
                if (button.isFocused() || button.isPressed()) {
                    button.setTranslationZ(pressedTranslationZ);
                } else {
                    button.setTranslationZ(0f);
                }
            } else {
                button.setElevation(0f);
                button.setTranslationZ(0f);
            }
        } else {
            // Each state set pairs an instant elevation change with a 100 ms translationZ
            // animation. States are added in the order pressed, focused, enabled, disabled, and a
            // StateListAnimator uses the first matching entry, so a pressed enabled button gets
            // the pressed set.
            StateListAnimator stateListAnimator = new StateListAnimator();

            // Animate elevation and translationZ to our values when pressed
            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(button, "elevation", elevation).setDuration(0))
                    .with(ObjectAnimator.ofFloat(button, View.TRANSLATION_Z, pressedTranslationZ).setDuration(
                            100L));
            set.setInterpolator(animInterpolator);
            stateListAnimator.addState(pressedState, set);

            // Same deal for when we're focused
            set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(button, "elevation", elevation).setDuration(0))
                    .with(ObjectAnimator.ofFloat(button, View.TRANSLATION_Z, pressedTranslationZ).setDuration(
                            100L));
            set.setInterpolator(animInterpolator);
            stateListAnimator.addState(focusedState, set);

            // Animate translationZ to 0 if not pressed
            set = new AnimatorSet();
            List<Animator> animators = new ArrayList<>();
            animators.add(ObjectAnimator.ofFloat(button, "elevation", elevation).setDuration(0));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                // On API 22-24, first hold the current translationZ before animating to 0
                animators.add(ObjectAnimator.ofFloat(button, View.TRANSLATION_Z, button.getTranslationZ())
                        .setDuration(100L));
            }
            animators.add(ObjectAnimator.ofFloat(button, View.TRANSLATION_Z, 0f).setDuration(100L));
            // The hold step, when present, runs before the drop to 0, so release takes 200 ms on
            // API 22 to 24 and 100 ms elsewhere. The held value is read when the animator is
            // built, not when it plays.
            set.playSequentially(animators.toArray(new ObjectAnimator[animators.size()]));
            set.setInterpolator(animInterpolator);
            stateListAnimator.addState(enabledState, set);

            // Animate everything to 0 when disabled
            set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(button, "elevation", 0f).setDuration(0))
                    .with(ObjectAnimator.ofFloat(button, View.TRANSLATION_Z, 0f).setDuration(0));
            set.setInterpolator(animInterpolator);
            stateListAnimator.addState(disabledState, set);

            button.setStateListAnimator(stateListAnimator);
        }

        // With compat padding on, getPadding derives from getElevation, so updateShadow runs once
        // the new elevation is in place.
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            updateShadow();
        }
    }

    @Override
    public float getElevation() {
        return button.getElevation();
    }

    @Override
    void jumpDrawableToCurrentState() {
    }

    @Override
    boolean requirePreDrawListener() {
        return false;
    }

    @Override
    void getPadding(Rect rect) {
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            final float radius = shadowViewDelegate.getRadius();
            // Example: elevation 6 and shadowSize 2 give maxShadowSize 8. That value and the
            // radius are turned into horizontal and vertical padding, rounded up to whole pixels
            // and applied equally on opposite sides.
            final float maxShadowSize = getElevation() + shadowSize;

            final int hPadding = (int) Math.ceil(ShadowDrawableWrapper.calculateHorizontalPadding(
                    maxShadowSize, radius, false));
            final int vPadding = (int) Math.ceil(ShadowDrawableWrapper.calculateVerticalPadding(
                    maxShadowSize, radius, false));

            rect.set(hPadding, vPadding, hPadding, vPadding);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }

    @Override
    GradientDrawable createShapeDrawable() {
        // The shape reports itself as stateful so that state changes reach the tint list applied
        // in updateBackground.
        return new StatefulGradientDrawable();
    }

    @Override
    void syncShadow() {
        updateShadow();
    }

    @Override
    void applyInsets(Rect insets) {
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            // The inset wraps the ripple built by updateBackground, so that method must run first
            // for there to be content to inset.
            insetDrawable = new InsetDrawable(rippleDrawable,
                    insets.left,
                    insets.top,
                    insets.right,
                    insets.bottom);
            shadowViewDelegate.setBackgroundDrawable(insetDrawable);
        } else {
            shadowViewDelegate.setBackgroundDrawable(rippleDrawable);
        }
    }

    @Override
    ShadowDelegate createShadowDelegate() {
        return new DefaultShadowDelegate();
    }

    /**
     * Forcing isStateful to true makes the view pass drawable state down even when the gradient's
     * own colors would not need it.
     */
    static class StatefulGradientDrawable extends GradientDrawable {

        @Override
        public boolean isStateful() {
            return true;
        }

    }
}
