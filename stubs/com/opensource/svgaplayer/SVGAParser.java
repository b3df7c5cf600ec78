// Stand-in for the SVGAPlayer library: loads an animation file from a URL on a background thread
// and reports the result on the main thread (onError when it cannot be read or is empty).
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
    }

    public void parse(final URL url, final ParseCompletion callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                try {
                    data = read(url);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Any non-empty body counts as success here and is handed over undecoded.
                // SVGAPlayer's parser decodes the SVGA format and calls onError on a file it
                // cannot parse.
                final SVGAVideoEntity entity = data != null && data.length > 0 ? new SVGAVideoEntity(data) : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (entity != null) {
                            callback.onComplete(entity);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }, "svga-parse").start();
    }

    private static byte[] read(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
