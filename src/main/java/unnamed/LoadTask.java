/*
 * Runs one background job per instance, with an optional progress box. Every public constructor
 * forwards to the private one. That constructor shows the progress, calls onPreExecute with the
 * page's content view and submits doInBackground to the thread pool. The result comes back through
 * runOnUiThread to deliver. deliver closes the progress first, drops the result if the page is
 * finishing, then runs onPostExecute or onError, and finally onFinish.
 */
package unnamed;

import android.view.View;

import com.qk.durian.view.activity.MyActivity;

/**
 * 后台任务：构造即开始。doInBackground 在线程池中执行，结果回到主线程：
 * 非 null 交给 onPostExecute，null（包括抛出异常）交给 onError，之后总会调用 onFinish。
 * 默认显示页面的进度框（activity.showLoading），结束时关闭。
 */
public abstract class LoadTask<T> {

    protected MyActivity activity;
    /**
     * Kept so that deliver hides only a progress box this task showed itself.
     */
    private final boolean showProgress;

    public LoadTask(MyActivity activity) {
        // Defaults: progress shown, no text, not cancelable.
        this(activity, true, null, false);
    }

    public LoadTask(MyActivity activity, boolean showProgress) {
        this(activity, showProgress, null, false);
    }

    public LoadTask(MyActivity activity, String progressText) {
        this(activity, true, progressText, false);
    }

    public LoadTask(MyActivity activity, String progressText, boolean cancelable) {
        this(activity, true, progressText, cancelable);
    }

    /** progressText 只在 showProgress 为 true 时显示 */
    public LoadTask(MyActivity activity, boolean showProgress, String progressText) {
        this(activity, showProgress, progressText, false);
    }

    private LoadTask(MyActivity activity, boolean showProgress, String progressText, boolean cancelable) {
        this.activity = activity;
        this.showProgress = showProgress;
        if (showProgress) {
            activity.showLoading(null, progressText, cancelable);
        }
        // onPreExecute runs inside this constructor, before the job is submitted, so it ends
        // before doInBackground starts. Because it runs in the superclass constructor, a
        // subclass's own field initializers have not run yet when it is called.
        onPreExecute(getContentView());
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Starts as null, so an exception thrown by doInBackground reaches onError, just
                // like a returned null.
                T result = null;
                try {
                    result = doInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final T resultN = result;
                LoadTask.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deliver(resultN);
                    }
                });
            }
        });
    }

    /** Runs on the UI thread. Nothing but the progress is touched once the page is finishing. */
    private void deliver(T result) {
        if (showProgress) {
            activity.hideLoading();
        }
        if (activity.isFinishing()) {
            return;
        }
        // The content view is looked up again at delivery rather than kept from construction.
        View view = getContentView();
        // Exceptions thrown by onPostExecute or onError are printed and swallowed so that onFinish
        // still runs.
        try {
            if (result != null) {
                onPostExecute(view, result);
            } else {
                onError(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onFinish(view);
    }

    private View getContentView() {
        return activity.findViewById(android.R.id.content);
    }

    /** 开始前，在主线程调用 */
    protected void onPreExecute(View view) {}

    /** 在线程池中执行，返回 null 表示失败 */
    protected abstract T doInBackground();

    /** 主线程中处理非 null 结果；view 为页面内容视图 */
    protected abstract void onPostExecute(View view, T result);

    /** 结果为 null 时在主线程调用 */
    protected void onError(View view) {}

    /** 无论成败，最后在主线程调用 */
    protected void onFinish(View view) {}
}
