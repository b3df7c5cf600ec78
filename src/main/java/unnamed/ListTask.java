/*
 * Loads list data on the thread pool and returns the result through the activity's UI thread.
 * Subclasses supply doInBackground and onLoaded, and may override onError and onFinish. The
 * isRefresh flag given at construction decides which of the list's two loading states is ended.
 */
package unnamed;

import com.qk.durian.main.adapter.recyclerview.XRecyclerView;
import com.qk.durian.view.activity.MyActivity;

/**
 * 列表的下拉刷新 / 加载更多任务：构造即开始，doInBackground 在线程池中执行。
 * 回到主线程后先结束列表的刷新或加载更多状态，再把非 null 结果交给 onLoaded，
 * null（包括抛出异常）交给 onError，最后调用 onFinish。
 */
public abstract class ListTask {

    protected MyActivity activity;
    protected XRecyclerView recyclerView;
    protected boolean isRefresh;

    public ListTask(MyActivity activity, XRecyclerView recyclerView, boolean isRefresh) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.isRefresh = isRefresh;
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The result starts as null, so an exception from doInBackground is delivered
                // exactly like a returned null.
                Object result = null;
                try {
                    result = doInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Object resultN = result;
                ListTask.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deliver(resultN);
                    }
                });
            }
        });
    }

    private void deliver(Object result) {
        // On a finishing activity nothing runs: the list keeps its loading state and no hook is
        // called, not even onFinish.
        if (activity.isFinishing()) {
            return;
        }
        if (isRefresh) {
            recyclerView.refreshComplete();
        } else {
            recyclerView.loadMoreComplete();
        }
        // Exceptions from onLoaded or onError are printed and swallowed so that onFinish is still
        // reached.
        try {
            if (result != null) {
                onLoaded(result);
            } else {
                onError();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onFinish();
    }

    /** 在线程池中执行，返回 null 表示失败 */
    protected abstract Object doInBackground();

    /** 主线程中处理非 null 结果 */
    protected abstract void onLoaded(Object result);

    /** 结果为 null 时在主线程调用 */
    protected void onError() {}

    /** 无论成败，最后在主线程调用 */
    protected void onFinish() {}
}
