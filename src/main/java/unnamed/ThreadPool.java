/*
 * A single shared cached thread pool for background work; it reuses idle threads, starts new ones
 * as needed and has no limit on their number.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池：后台任务（网络请求、文件读写）都在这里执行
 */
public class ThreadPool {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** 在后台线程执行，结果需自行切回主线程 */
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
