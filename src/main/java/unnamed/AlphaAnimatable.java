package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.util.FloatProperty;
import android.view.View;

import java.lang.ref.WeakReference;

/** 透明度切换接口 */
public interface AlphaAnimatable {
	/** Set the alpha of a view */
	void setAlphaValue(float alpha);

	/** Get the alpha from a view */
	float getAlphaValue();

	/** Get the animator */
	AnimatorSet getAnimator();

	/** 透明度动画参数 */
	class AlphaInfo {
		private float startAlpha;// 起始Alpha
		private float endAlpha;// 结束Alpha
		/**
		 * Held weakly so AlphaInfo does not keep the view alive. getView may return null after
		 * collection.
		 */
		private WeakReference<View> viewRef;// 目标view

		public AlphaInfo(WeakReference<View> viewRef, float startAlpha, float endAlpha) {
			this.startAlpha = startAlpha;
			this.endAlpha = endAlpha;
			this.viewRef = viewRef;
		}

		public View getView() {
			return viewRef.get();
		}

		/**
		 * Checks only the reference object. getView can still return null.
		 */
		public boolean hasView() {
			return viewRef != null;
		}

		public float getStartAlpha() {
			return startAlpha;
		}

		public float getEndAlpha() {
			return endAlpha;
		}

	}

	/** 把AlphaInfo 传入 */
	void setAlphaInfo(AlphaInfo alphaInfo);

	/** 透明度动画辅助listener，空实现 */
	class AnimListenerAdapter implements Animator.AnimatorListener {
		/**
		 * All callbacks are empty; subclasses override only the ones they need.
		 */
		@Override
		public void onAnimationStart(Animator animation) {}

		@Override
		public void onAnimationEnd(Animator animation) {}

		@Override
		public void onAnimationCancel(Animator animation) {}

		@Override
		public void onAnimationRepeat(Animator animation) {}

	}

	/** AlphaValue 属性 */
	class AlphaValueProperty extends FloatProperty<AlphaAnimatable> {
		public AlphaValueProperty() {
			// Reads and writes go through getAlphaValue and setAlphaValue under the name
			// "AlphaValue".
			super("AlphaValue");
		}

		/** Set the alpha of the object */
		@Override
		public void setValue(AlphaAnimatable object, float value) {
			object.setAlphaValue(value);
		}

		/** Get the alpha from the object */
		@Override
		public Float get(AlphaAnimatable object) {
			return object.getAlphaValue();
		}

	}
}
