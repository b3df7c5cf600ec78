/*
 * Keeps bitmaps by key in a shared in-memory LRU cache and, when asked, in PNG files under the app
 * cache's images folder. cache writes to memory first, then the file. load checks memory, then the
 * file, and puts a decoded file back into memory so the next load is a memory hit. Files are named
 * by the key's MD5 hex, so any url maps to a valid file name.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Bitmaps by key (a url or a local name): in memory and, when asked, in the app's cache folder.
 */
public class ImageCache {

    /**
     * The budget is an eighth of the heap limit in bytes, and sizeOf counts each bitmap by its
     * byte count, so the units match; a 256 MB limit lets the cache hold 32 MB before it evicts
     * the least recently used entries.
     */
    private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** Keeps the bitmap under key in memory, and with toDisk also as a file. */
    public static void cache(Context context, String key, boolean toDisk, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        memory.put(key, bitmap);
        if (toDisk) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(file(context, key));
                // PNG is lossless, so the quality 100 is ignored and the file decodes to the same
                // pixels.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // A failed write is only printed; the memory entry stays.
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /** The bitmap kept under key, from memory or (unless memoryOnly) from its file; else null. */
    public static Bitmap load(Context context, String key, boolean memoryOnly) {
        Bitmap bitmap = memory.get(key);
        if (bitmap == null && !memoryOnly) {
            File file = file(context, key);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    memory.put(key, bitmap);
                }
            }
        }
        return bitmap;
    }

    private static File file(Context context, String key) {
        File dir = new File(context.getCacheDir(), "images");
        // Runs on every call so the folder exists even after the cache directory was cleared.
        dir.mkdirs();
        return new File(dir, md5(key));
    }

    private static String md5(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // The fallback name is the decimal hashCode, which different keys can share.
            return String.valueOf(key.hashCode());
        }
    }
}
