/*
 * Static helpers for two shared layouts: a title bar and a loading panel. The title bar gets an
 * optional title, a back control, and a right-hand image or text button, each wired to a
 * BackClickListener. The loading panel switches between a frame animation, an empty message, a
 * retry prompt and hidden. The running animation is stored as the iv_loading tag so that the next
 * state change can stop it.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.durian.R;

/**
 * View状态辅助类
 * 
 */
public class ViewStateHelper {

	/**
	 * 设置标题栏
	 * 
	 * @param listener
	 *            返回按钮及右侧按钮的点击监听
	 * @param backText
	 *            返回按钮的文字，为空时显示返回图标，null时不显示
	 * @param mark
	 *            标题
	 * @param rightItem
	 *            右侧按钮的 id或文字 String or Integer
	 */
	public static void setupTitleBar(View titleView, final BackClickListener listener, String backText, String mark, Object rightItem) {
		// A missing title view is skipped, with a toast only in debug builds.
		if (titleView == null) {
			if (AppConfig.debug) {
				ToastUtil.show("no view_title");
			}
			return;
		}
		// 标题
		View mTitle = null;
		if (!TextUtils.isEmpty(mark)) {
			mTitle = titleView.findViewById(R.id.tv_title);
			if (mTitle != null) {
				mTitle.setVisibility(View.VISIBLE);
				((TextView) mTitle).setText(mark);
			}
		}
		// 左侧返回按钮
		if (listener != null || backText != null) {
			// A null backText shows no back control, so a listener alone adds nothing. An empty
			// backText shows the icon v_back; other text shows tv_back with that text. The back
			// click always passes finishAll as false.
			mTitle = backText != null ? (TextUtils.isEmpty(backText) ? titleView.findViewById(R.id.v_back) : titleView.findViewById(R.id.tv_back)) : null;
			if (mTitle != null) {
				mTitle.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(backText)) {
					((TextView) mTitle).setText(backText);
				}
				if (listener != null) {
					mTitle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onBackClick(false);
						}
					});
				}
			}
		}
		// 右侧标题按钮
		if (rightItem != null) {
			// Reset so that the back view found above is not taken as the right button.
			mTitle = null;
			// An Integer is a drawable id and must be above 0; a String must be non-empty. Any
			// other type, or a failed lookup, leaves mTitle null, so no right button is shown.
			if (rightItem instanceof Integer) {
				final int id = (Integer) rightItem;
				if (id > 0) {
					mTitle = titleView.findViewById(R.id.iv_top_right);
					if (mTitle != null) {
						((ImageView) mTitle).setImageResource(id);
					}
				}
			} else if (rightItem instanceof String) {
				String str = (String) rightItem;
				if (!TextUtils.isEmpty(str)) {
					mTitle = titleView.findViewById(R.id.tv_top_right);
					if (mTitle != null) {
						((TextView) mTitle).setText(str);
					}
				}
			}
			if (mTitle != null) {
				mTitle.setVisibility(View.VISIBLE);
				if (listener != null) {
					mTitle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onClickTopRight(v);
						}
					});
				}
			}
		}
	}

	/**
	 * 停止加载进度条动画
	 * 
	 * @param resetRotate
	 *            是否重置旋转角度
	 */
	private static void stopLoadingAnimation(View view, boolean resetRotate) {
		ImageView loadingView = (ImageView) view.findViewById(R.id.iv_loading);
		// A tag that is an ObjectAnimator is cancelled, and one that is an AnimationDrawable is
		// stopped. Other tag types are left as they are.
		Object mTag = loadingView.getTag();
		if (mTag != null && mTag instanceof ObjectAnimator) {
			((ObjectAnimator) mTag).cancel();
			// Rotation is cleared before the panel shows a static icon.
			if (resetRotate) {
				loadingView.setRotation(0);
			}
		} else if (mTag instanceof AnimationDrawable) {
			((AnimationDrawable) mTag).stop();
			if (resetRotate) {
				loadingView.setRotation(0);
			}
		}
	}

	/**
	 * 显示加载中
	 */
	public static void showLoading(View view) {
		ImageView loadingView = (ImageView) view.findViewById(R.id.iv_loading);
		// anim_center_loading must be an AnimationDrawable, because getDrawable is cast to that
		// type below.
		loadingView.setImageResource(R.drawable.anim_center_loading);
		view.findViewById(R.id.tv_loading).setVisibility(View.GONE);
		view.findViewById(R.id.v_loading_retry).setVisibility(View.GONE);
		// The panel's own click handler is cleared in every state; retry clicks go only to
		// v_loading_retry.
		view.setOnClickListener(null);
		view.setVisibility(View.VISIBLE);
		AnimationDrawable drawable = ((AnimationDrawable) loadingView.getDrawable());
		drawable.start();
		// Stored so that stopLoadingAnimation can stop this drawable when the panel changes to
		// empty, retry or hidden.
		loadingView.setTag(drawable);
	}

	/**
	 * 隐藏View
	 * 
	 * @param animated
	 *            是否淡出
	 */
	public static void hideView(final View view, boolean animated) {
		stopLoadingAnimation(view, false);
		// 隐藏
		if (animated) {
			// Fades from 1 to 0 over 200 ms at a linear rate, and sets GONE only when the fade
			// ends, so the view stays visible during the fade.
			AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
			alphaAnimation.setDuration(200);
			alphaAnimation.setInterpolator(new LinearInterpolator());
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					try {
						view.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			view.startAnimation(alphaAnimation);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示空数据
	 * 
	 * @param resId
	 *            图标，不大于0时使用默认图标
	 * @param resMsg
	 *            提示文字
	 */
	public static void showEmpty(View view, int resId, String resMsg) {
		stopLoadingAnimation(view, true);
		ImageView mLogo = (ImageView) view.findViewById(R.id.iv_loading);
		// A resId of 0 or below selects the default nothing icon; refreshData in BaseFragment
		// passes 0, for example.
		mLogo.setImageResource(resId <= 0 ? R.drawable.ic_loading_nothing : resId);
		// This one message hides the icon, so only the text shows.
		if ("暂未收到礼物".equals(resMsg)){
			mLogo.setVisibility(View.GONE);
		}else {
			mLogo.setVisibility(View.VISIBLE);
		}
		TextView tvLoading = (TextView) view.findViewById(R.id.tv_loading);
		// A null or empty message shows 暂无内容.
		tvLoading.setText(TextUtils.isEmpty(resMsg) ? "暂无内容" : resMsg);
		tvLoading.setVisibility(View.VISIBLE);
		view.findViewById(R.id.v_loading_retry).setVisibility(View.GONE);
		view.setOnClickListener(null);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示异常，需要重试
	 * 
	 * @param listener
	 *            重试按钮点击监听
	 */
	public static void showRetry(View view, View.OnClickListener listener) {
		// The network state picks both the icon and the text: ic_loading_fail with network, and
		// ic_loading_net without it.
		boolean hasNetwork = KeyboardUtils.isNetworkAvailable(view.getContext(), false);
		stopLoadingAnimation(view, true);
		((ImageView) view.findViewById(R.id.iv_loading)).setImageResource(hasNetwork ? R.drawable.ic_loading_fail : R.drawable.ic_loading_net);
		TextView tvLoading = (TextView) view.findViewById(R.id.tv_loading);
		tvLoading.setText(hasNetwork ? "网络异常，请检查网络后重试" : "请检查您的手机网络是否正常");
		tvLoading.setVisibility(View.VISIBLE);
		View vLoadingRetry = view.findViewById(R.id.v_loading_retry);
		vLoadingRetry.setOnClickListener(listener);
		vLoadingRetry.setVisibility(View.VISIBLE);
		view.setOnClickListener(null);
		view.setVisibility(View.VISIBLE);
	}

}
