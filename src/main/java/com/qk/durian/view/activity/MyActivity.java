/*
 * Base activity that runs a fixed page lifecycle: onCreate calls parseIntent and finishes on
 * false, and setContentLayout sets the layout, then calls initView, initData and loadData unless
 * the page is finishing. startLoad shows the in_loading view, runs loadInBackground on ThreadPool
 * and posts the result through handler to the main thread, where it leads to onLoadComplete, an
 * empty view or a retry view. showLoading and hideLoading share one ProgressDialog and
 * loadingStartTime so the dialog stays up at least 500 ms. onDestroy clears handler's queue,
 * dismisses the dialog and calls onRelease before platform teardown.
 */
package com.qk.durian.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.qk.durian.R;

import unnamed.ApiResult;
import unnamed.BackClickListener;
import unnamed.KeyboardUtils;
import unnamed.LoginChecker;
import unnamed.ThreadPool;
import unnamed.ToastUtil;
import unnamed.ViewStateHelper;

/**
 * Activity 基类，约定与 BaseFragment 相同。
 * onCreate 先调 parseIntent，子类随后 setContentLayout，依次触发 initView、initData、loadData。
 */
public class MyActivity extends FragmentActivity implements BackClickListener {

    // 都指向自身，便于匿名类中使用
    protected MyActivity context = this;
    protected MyActivity activity = this;
    protected MyActivity mActivity = this;
    // tag
    protected final String tag = getClass().getSimpleName();
    // handler
    public Handler handler = new Handler() {
        // Forwards to the overridable handleMessage; any exception from it is printed and
        // swallowed so one bad message does not stop the handler.
        public void handleMessage(final Message paramMessage) {
            super.handleMessage(paramMessage);
            try {
                MyActivity.this.handleMessage(paramMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    // progress
    protected ProgressDialog progressDialog;
    /**
     * Time of the last showLoading; 0 means no show is waiting for a hide, which turns hideLoading
     * into a no-op.
     */
    private long loadingStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A rejected intent finishes the page; setContentLayout then skips the hooks.
        if (!parseIntent(getIntent())) {
            finish();
        }
    }

    /** 设置布局，并依次调用 initView、initData、loadData */
    protected void setContentLayout(int layoutResID) {
        setContentView(layoutResID);
        // setContentView still runs for a finishing page; only the hooks are skipped.
        if (isFinishing()) {
            return;
        }
        initView();
        initData();
        loadData();
    }

    /** 需在 setContentLayout 之前调用；false 时窗口不带系统标题栏 */
    protected void setTitleBarEnabled(boolean enabled) {
        if (!enabled) {
            // requestWindowFeature must run before any content is added, which is why this goes
            // before setContentLayout.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /** 读取启动参数，返回 false 时结束页面 */
    protected boolean parseIntent(Intent intent) {
        return true;
    }

    /** 初始化View */
    protected void initView() {}

    /** 初始化数据 */
    protected void initData() {}

    /** 加载数据 */
    protected void loadData() {}

    /** 重新加载，网络异常页的重试调用它 */
    protected void reload() {
        // The default retry just repeats loadData.
        loadData();
    }

    /** 主线程中处理 Handler 消息 */
    protected void handleMessage(Message msg) {}

    /** 网络状态变化 */
    protected void onNetworkChanged(boolean isOnline) {}

    /** 释放资源，onDestroy 时调用 */
    protected void onRelease() {}

    // ----------------------------------------------------------------------------------------------------------------------
    // 标题栏

    /**
     * 设置标题栏（含 tv_title 的那一层，页面自己的 v_title 可另作他用），backText 为 null 时不显示返回，为空串时显示返回图标
     */
    protected void initTitleBar(String backText, String title, Object rightItem) {
        // The bar is found as the parent of tv_title; without that view, null is passed to
        // ViewStateHelper.
        View bar = findViewById(R.id.tv_title);
        ViewStateHelper.setupTitleBar(bar == null ? null : (View) bar.getParent(), this, backText, title, rightItem);
    }

    /** 设置标题及右侧按钮（文字 String 或图标 id Integer） */
    protected void setTitleWithRight(String title, Object rightItem) {
        initTitleBar("", title, rightItem);
    }

    /** 设置标题，无右侧按钮 */
    protected void setTitleText(String title) {
        initTitleBar("", title, null);
    }

    @Override
    public void onClickTopRight(View v) {}

    /** 返回：标题栏返回按钮传 false，返回键传 true */
    @Override
    public void onBackClick(boolean finishAll) {
        // finishAll is not used here; every back action simply finishes this page.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key is routed through onBackClick so subclasses handle both back routes in one
        // place.
        onBackClick(true);
    }

    // ----------------------------------------------------------------------------------------------------------------------
    // LoadingView状态切换

    /** loadingView 为 null 时取本页布局中的 in_loading */
    public View getLoadingView(View loadingView) {
        // With a container given, in_loading is looked up inside it, so a sub-layout can carry its
        // own loading view.
        return loadingView == null ? findViewById(R.id.in_loading) : loadingView.findViewById(R.id.in_loading);
    }

    protected void showLoadingView(View loadingView) {
        ViewStateHelper.showLoading(getLoadingView(loadingView));
    }

    /** 隐藏加载视图，显示内容 */
    protected void showContentView(View loadingView, boolean animated) {
        ViewStateHelper.hideView(getLoadingView(loadingView), animated);
    }

    /** 网络异常，点击重试时调用 reload */
    protected void showLoadingNet(View loadingView) {
        ViewStateHelper.showRetry(getLoadingView(loadingView), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reload runs only when isNetworkAvailable returns true.
                if (KeyboardUtils.isNetworkAvailable(activity, true)) {
                    reload();
                }
            }
        });
    }

    /** 页面内容已显示 */
    protected void onPageShown(Object extras) {
        // Hides the page's own in_loading view with animation.
        showContentView(null, true);
    }

    /** 页面加载失败 */
    protected void showNetError() {
        showLoadingNet(null);
    }

    /**
     * Like BaseFragment.loadData: loadInBackground runs on ThreadPool and its result comes back
     * through handler to onLoadComplete. null (also from an exception) shows the retry view, an
     * empty ApiResult shows resId/resMsg. The result is dropped once the page is finishing.
     */
    protected void startLoad(final View loadingView, final boolean noDataQuick, final int resId, final String resMsg) {
        // The loading view is shown on the calling thread, before the work is queued.
        showLoadingView(loadingView);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    // Any exception leaves result null, which leads to the retry view.
                    result = loadInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Checked on the pool thread; a page already finishing gets no post at all.
                if (isFinishing()) {
                    return;
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final Object resultN = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (resultN != null) {
                                if (resultN instanceof ApiResult) {
                                    // An ApiResult flagged by isNoDate shows the empty state with
                                    // resId and resMsg and never reaches onLoadComplete.
                                    if (((ApiResult) resultN).isNoDate()) {
                                        ViewStateHelper.showEmpty(getLoadingView(loadingView), resId, resMsg);
                                    } else {
                                        onLoadComplete(resultN);
                                        // noDataQuick is passed as the animated flag when the
                                        // loading view is hidden.
                                        showContentView(loadingView, noDataQuick);
                                    }
                                } else {
                                    // A result that is not an ApiResult reaches onLoadComplete,
                                    // but the loading view is not hidden here.
                                    onLoadComplete(resultN);
                                }
                            } else {
                                ViewStateHelper.showRetry(getLoadingView(loadingView), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (KeyboardUtils.isNetworkAvailable(activity, true)) {
                                            // Retry restarts the whole load, with animated hiding
                                            // turned off.
                                            startLoad(loadingView, false, resId, resMsg);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /** 加载数据，在线程池中调用；返回 null 表示失败 */
    protected Object loadInBackground() {
        // The base returns null, so startLoad without an override always ends at the retry view.
        return null;
    }

    /** 主线程中处理加载结果 */
    protected void onLoadComplete(Object result) {}

    // ----------------------------------------------------------------------------------------------------------------------
    // 进度框

    public void showLoading(String message) {
        showLoading(null, message, false);
    }

    /** 加载进度条，可在任意线程调用；同一个对话框重复使用 */
    public void showLoading(final String title, final String message, final boolean cancelable) {
        // runOnUiThread runs the block at once on the main thread and posts it from any other
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The dialog is created once and reused; later calls only update title,
                    // message and cancelability.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(MyActivity.this);
                    }
                    progressDialog.setTitle(title);
                    // A null or empty message falls back to the default text.
                    progressDialog.setMessage(TextUtils.isEmpty(message) ? "加载中..." : message);
                    progressDialog.setCancelable(cancelable);
                    // Set before show so hideLoading can measure how long the dialog was up; a
                    // repeat call restarts the 500 ms minimum.
                    loadingStartTime = System.currentTimeMillis();
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 关闭进度条，可在任意线程调用。与 BaseFragment.dismissProgress 相同：showLoading 之后才生效，
     * 进度框至少显示500毫秒。
     */
    public void hideLoading() {
        // Off the main thread the call is re-posted to handler and returns; the posted run then
        // takes the main-thread path.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
            return;
        }
        // A zero loadingStartTime means no showLoading since the last hide, so repeated hides do
        // nothing.
        if (progressDialog != null && loadingStartTime > 0) {
            long diff = System.currentTimeMillis() - loadingStartTime;
            // Reset before cancelling, so another hideLoading during the wait does not queue a
            // second cancel.
            loadingStartTime = 0;
            Runnable cancel = new Runnable() {
                @Override
                public void run() {
                    try {
                        progressDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Example: hidden 120 ms after showing, the cancel is delayed by 380 ms; hidden after
            // 700 ms, it runs at once.
            if (diff < 500) {
                handler.postDelayed(cancel, 500 - diff);
            } else {
                cancel.run();
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /** 页面未在结束中 */
    public boolean isAlive() {
        return !isFinishing();
    }

    /** 是否已登录；未登录时 toLogin 打开登录页，silent 为 false 时提示 */
    public boolean checkLogin(boolean toLogin, boolean silent) {
        if (LoginChecker.checkLogin(this, toLogin)) {
            return true;
        }
        if (!silent) {
            ToastUtil.show("请先登录");
        }
        return false;
    }

    /** 页面可以关闭时返回 true；基类在页面未结束时都允许关闭 */
    public boolean canClose(boolean byUser, boolean finishAll) {
        // Base rule: closable only while not finishing; byUser and finishAll are not used here.
        return isAlive();
    }

    @Override
    public void finish() {
        super.finish();
        // exitAnimation runs right after super.finish, the point where a transition override for
        // the closing page takes effect.
        exitAnimation();
    }

    /** finish 之后调用，子类在这里设置退出动画 */
    protected void exitAnimation() {}

    @Override
    protected void onDestroy() {
        // Drops pending posts from startLoad and hideLoading so they do not run after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            // A dialog still showing is dismissed before its window goes away, avoiding a
            // leaked-window error.
            progressDialog.dismiss();
        }
        // onRelease runs before super.onDestroy.
        onRelease();
        super.onDestroy();
    }
}
