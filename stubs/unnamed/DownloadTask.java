// Stand-in for the file downloader library: one HTTP download to a file, run on a background
// thread. The file is written under a temporary name and renamed when complete, so a failed
// download leaves no file at the path. Events go to the listener on the main thread.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String url;
    private String path;
    private DownloadListener listener;

    DownloadTask(String url) {
        this.url = url;
    }

    public DownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public DownloadTask setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public String getTargetPath() {
        return path;
    }

    public void start() {
        post(new Event() {
            @Override
            void fire(DownloadListener l) {
                l.onPending(DownloadTask.this, 0, -1);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(path);
                File temp = new File(path + ".temp");
                try {
                    post(new Event() {
                        @Override
                        void fire(DownloadListener l) {
                            l.onStarted(DownloadTask.this);
                        }
                    });
                    download(target, temp);
                    post(new Event() {
                        @Override
                        void fire(DownloadListener l) {
                            l.onCompleted(DownloadTask.this);
                        }
                    });
                } catch (final IOException e) {
                    temp.delete();
                    post(new Event() {
                        @Override
                        void fire(DownloadListener l) {
                            l.onError(DownloadTask.this, e);
                        }
                    });
                }
            }
        }, "download").start();
    }

    private void download(File target, File temp) throws IOException {
        File dir = target.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (connection instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) connection).getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
        }
        final int total = connection.getContentLength();
        final String etag = connection.getHeaderField("ETag");
        post(new Event() {
            @Override
            void fire(DownloadListener l) {
                // In this stub isContinue is always false and the body is always read from byte
                // zero into a fresh temp file, unlike the library, which can resume a partial
                // download. The stub also never fires onPaused, onRetry or onWarn.
                l.onConnected(DownloadTask.this, etag, false, 0, total);
            }
        });
        InputStream in = connection.getInputStream();
        try {
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int soFar = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    soFar += n;
                    final int progress = soFar;
                    post(new Event() {
                        @Override
                        void fire(DownloadListener l) {
                            l.onProgress(DownloadTask.this, progress, total);
                        }
                    });
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (target.exists() && !target.delete() || !temp.renameTo(target)) {
            throw new IOException("cannot move download to " + target);
        }
    }

    private abstract static class Event {
        abstract void fire(DownloadListener l);
    }

    private void post(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    event.fire(listener);
                }
            }
        });
    }
}
