/*
 * Base fragment that builds its content view once and gives subclasses a loading lifecycle.
 * initContent inflates the layout and calls setupViews, initViews, initData and onSelected in that
 * order. onCreateView later returns that same view, wrapped when withFrame is set, and registers
 * the fragment with EventBusHelper until onDestroyView. loadData shows the loading panel, runs
 * loadInBackground on ThreadPool and posts the result to handler, where ViewStateHelper switches
 * the panel to the empty, retry or bound state. The class also manages one progress dialog,
 * fragment transactions on R.id.container, page statistics and handler cleanup on destroy.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qk.durian.R;
import com.qk.durian.main.MainActivity;
import com.qk.durian.view.activity.MyActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Fragment 基类
 * 
 */
public class BaseFragment extends BaseFragmentParent implements BackClickListener {

	protected LayoutInflater inflater;
	protected MyActivity activity;
	protected View contentView;
	/**
	 * initialized makes initContent do its setup only once; withFrame decides whether onCreateView
	 * wraps contentView and registers with MainActivity.
	 */
	private boolean initialized, withFrame;
	// tag
	protected final String pageName = getClass().getSimpleName();
	// handler
	protected Handler handler = new Handler() {
		// An exception from a subclass's handleMessage3 is printed and swallowed, so it does not
		// escape the message loop.
		public void handleMessage(final Message paramMessage) {
			super.handleMessage(paramMessage);
			try {
				handleMessage3(paramMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	// progress
	protected ProgressDialog progressDialog;
	/**
	 * Time the progress dialog was last shown; 0 means no show is waiting for a dismiss, so
	 * repeated dismissProgress calls do nothing.
	 */
	private long loadingStartTime;

	/**
	 * Must run before onCreateView, which reads contentView. withFrame is stored before the
	 * initialized check, so a repeat call can change it while the views stay as first built. The
	 * layout is inflated against R.id.framelayout for its layout params but not attached.
	 */
	protected void initContent(int contentLayout, boolean withFrame) {
		this.withFrame = withFrame;
		if (initialized) {
			return;
		}
		this.activity = (MyActivity) getActivity();
		this.inflater = activity.getLayoutInflater();
		this.contentView = inflater.inflate(contentLayout, (ViewGroup) activity.findViewById(R.id.framelayout), false);
		setupViews();
		initViews();
		initData();
		initialized = true;
		onSelected();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 1、contentView
		ViewGroup mParent = (ViewGroup) contentView.getParent();
		// contentView is reused rather than inflated again, so it must leave its old parent first;
		// adding a view that still has a parent throws IllegalStateException.
		if (mParent != null) {
			mParent.removeAllViewsInLayout();
		}
		// 2、event
		EventBusHelper.getInstance().register(this);
		if (withFrame) {
			MainActivity.registerFragment(this);
			return wrapContentView(contentView);
		} else {
			return contentView;
		}
	}


	/** 设置标题栏 */
	protected void setTitleBar(String backText, String mark, Object rightItem) {
		ViewStateHelper.setupTitleBar(contentView.findViewById(R.id.v_title), this, backText, mark, rightItem);
	}

	/** 设置标题栏 */
	protected void setTopRight(String backText, Object rightItem) {
		setTitleBar("", backText, rightItem);
	}

	/** 设置标题，无右侧按钮 */
	protected void setTitleOnly(String backText) {
		setTitleBar("", backText, null);
	}

	/**
	 * 向container添加Fragment
	 * 
	 * @param transtype
	 *            过渡类型
	 * @param clsName
	 *            Fragment的tag，可为null
	 */
	public void addFragmentAt(Fragment fragNew, int transtype, String clsName) {
		FragmentTransaction transaction = getFragmentManagerCompat().beginTransaction();
		applySlideAnimation(transaction);
		// A fragment that is already added is skipped and nothing is committed. clsName is used as
		// both the tag and the back stack name, and null is allowed for both.
		if (!fragNew.isAdded()) {
			if (clsName != null) {
				transaction.add(R.id.container, fragNew, clsName);
			} else {
				transaction.add(R.id.container, fragNew);
			}
			transaction.addToBackStack(clsName);
			transaction.setTransition(transtype);
			// Allowing state loss lets the commit go through after the activity has saved its
			// state instead of throwing.
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * 向container添加Fragment
	 */
	public void addFragment(Fragment fragNew) {
		addFragmentAt(fragNew, 0, null);
	}

	/** 设置《添加Fragment》的过渡动画 */
	protected void applySlideAnimation(FragmentTransaction transaction) {
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/** 获取FragmentManager，子类可重写 */
	protected FragmentManager getFragmentManagerCompat() {
		return getFragmentManager();
	}

	/** 处理返回操作 */
	protected void popBackStack() {
		getFragmentManagerCompat().popBackStack();
	}

	protected void popFragment() {
		FragmentManager fm = getFragmentManagerCompat();
		try {
			// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and
			// executePendingTransactions applies the pop at once.
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			fm.executePendingTransactions();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Event */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 1、reset refresh Main fragment
		MainActivity.unregisterFragment(this);
		// Only framed fragments notify: the fragment now on top of MainActivity.fragmentStack is
		// posted, so subscribers such as onEvent can refresh it.
		if ( MainActivity.fragmentStack != null && MainActivity.fragmentStack.size() > 0 && withFrame) {
			EventBusHelper.getInstance().post((BaseFragment) MainActivity.fragmentStack.get(MainActivity.fragmentStack .size() - 1));
		}
		// 2、event
		EventBusHelper.getInstance().unregister(this);
	}

	protected void onBindData(View loadingView, Object result) {
		onDataLoaded(result);
	}

	protected void loadData(final View loadingView, final boolean noDataQuick, final int resId, final String resMsg) {
		showLoadingView(loadingView);
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// A thrown exception leaves result null, which later shows the retry state.
				Object result = null;
				try {
					result = loadInBackground();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// No result is delivered once the fragment is being removed or its activity is
				// finishing.
				if (isRemoving() || activity == null || activity.isFinishing()) {
					return;
				}
				final Object resultN = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// Outcome by result: null shows retry. An ApiResult with isNoDate
							// shows empty; any other ApiResult is bound and then the panel is
							// hidden, faded when noDataQuick is true. Any other object is bound
							// and the panel is left as it is.
							if (resultN != null) {
								if (resultN instanceof ApiResult) {
									if (((ApiResult) resultN).isNoDate()) {
										showLoadingEmpty(loadingView, resId, resMsg);
									} else {
										onBindData(loadingView, resultN);
										hideLoadingView(loadingView, noDataQuick);
									}
								} else {
									onBindData(loadingView, resultN);
								}
							} else {
								showLoadingError(loadingView, resId, resMsg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/** 加载数据 */
	protected void refreshData(View loadingView) {
		loadData(loadingView, false, 0, null);
	}

	/** LoadingView状态切换 */
	public View getLoadingView(View loadingView) {
		// Looks for in_loading inside the given view, or inside contentView when the given view is
		// null.
		return (loadingView == null ? contentView : loadingView).findViewById(R.id.in_loading);
	}

	protected void showLoadingView(View loadingView) {
		ViewStateHelper.showLoading(getLoadingView(loadingView));
	}
	// ----------------------------------------------------------------------------------------------------------------------
	// LoadingView状态切换

	protected void hideLoadingView(View loadingView, boolean animated) {
		ViewStateHelper.hideView(getLoadingView(loadingView), animated);
	}

	protected void hideLoadingQuick(View loadingView) {
		hideLoadingView(loadingView, false);
	}

	protected void showLoadingEmpty(View loadingView, int resId, String resMsg) {
		ViewStateHelper.showEmpty(getLoadingView(loadingView), resId, resMsg);
	}

	public void showLoadingError(final View loadingView, final int resId, final String resMsg) {
		ViewStateHelper.showRetry(getLoadingView(loadingView), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A retry reloads only when the network check passes, and it reuses the same empty
				// icon and message.
				if (KeyboardUtils.isNetworkAvailable(activity, true)) {
					loadData(loadingView, false, resId, resMsg);
				}
			}
		});
	}

	/** 加载进度条 */
	public void showProgress(final String resTitle, final String resMessage, final boolean cancelable) {
		// Runs on the UI thread and reuses one dialog, setting the title, the message (加载中... when
		// empty) and cancelable on each call.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(getActivity());
					}
					progressDialog.setTitle(resTitle);
					progressDialog.setMessage(TextUtils.isEmpty(resMessage) ? "加载中..." : resMessage);
					progressDialog.setCancelable(cancelable);
					loadingStartTime = System.currentTimeMillis();
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void dismissProgress() {
		// From another thread it is posted to the UI thread, so it runs after any showProgress
		// posted before it.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
				}
			});
			return;
		}
		// Only the first dismiss after a show has any effect, because loadingStartTime is zeroed
		// here.
		if (progressDialog != null && loadingStartTime > 0) {
			long diff = System.currentTimeMillis() - loadingStartTime;
			loadingStartTime = 0;
			// 进度框至少显示500毫秒
			if (diff < 500) {
				try {
					// Example: a dialog shown 120 ms ago is cancelled after a further 380 ms.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								progressDialog.cancel();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 500 - diff);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					progressDialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void cancelProgress() {
		if (progressDialog != null) {
			try {
				progressDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void startActivity2(Class<?> mClass) {
		startActivity(new Intent(getActivity(), mClass));
	}

	public void onSelected() {
		Logger.log(pageName, "onSelect");
	}

    /** Lifecycle */
	@Override
	public void onResume() {
		super.onResume();
		// Every resume reports user activity (at most every 5 minutes).
		PrivacyService.getInstance().checkUserActive(false);
		// 页面统计
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 页面统计
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	public void onDestroy() {
		if (handler != null) {
			// Dropping queued callbacks keeps a pending delayed cancel or a posted loadData result
			// from running after destroy.
			handler.removeCallbacksAndMessages(null);
		}
		cancelProgress();
		releaseResources();
		super.onDestroy();
	}

	/** 主线程中处理 Handler 消息 */
	protected void handleMessage3(Message msg) {}

	/** 释放资源，释放引用，防止内存泄露 */
	protected void releaseResources() {}

	@Override
	public void onClickTopRight(View v) {}

	@Override
	public void onBackClick(boolean finishAll) {
		// finishAll is ignored and a single back stack entry is popped.
		popBackStack();
	}

	/** 初始化时首先调用 */
	protected void setupViews() {}

	/** 初始化View */
	protected void initViews() {}

	/** 初始化数据 */
	protected void initData() {}

	/** 加载数据，在线程池中调用 */
	protected Object loadInBackground() {
		return null;
	}

	/** 主线程中处理加载结果 */
	protected void onDataLoaded(Object result) {}

	/** 接收事件 */
	@EventSubscribe
	public void onEvent(BaseFragment frag) {}

}
