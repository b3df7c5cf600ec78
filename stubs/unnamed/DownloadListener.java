// Stand-in for the file downloader library: the download events, delivered on the main thread.
package unnamed;

public interface DownloadListener {

    void onPending(DownloadTask task, int soFarBytes, int totalBytes);

    void onStarted(DownloadTask task);

    void onConnected(DownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes);

    void onProgress(DownloadTask task, int soFarBytes, int totalBytes);

    void onPaused(DownloadTask task, int soFarBytes, int totalBytes);

    void onRetry(DownloadTask task, Throwable ex, int retryingTimes, int soFarBytes);

    void onCompleted(DownloadTask task);

    void onError(DownloadTask task, Throwable e);

    void onWarn(DownloadTask task);
}
