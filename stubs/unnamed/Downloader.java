// Stand-in for the file downloader library: makes download tasks (see DownloadTask).
package unnamed;

public class Downloader {

    private static final Downloader instance = new Downloader();

    public static Downloader getInstance() {
        return instance;
    }

    public DownloadTask create(String url) {
        return new DownloadTask(url);
    }
}
