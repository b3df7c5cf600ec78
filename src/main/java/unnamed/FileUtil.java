package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for picked and captured images.
 */
public class FileUtil {

    /**
     * Re-encodes the image file in place as JPEG of the given quality (0-100). False when the file
     * is not a readable image or cannot be written.
     */
    public static boolean compressImage(File file, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bitmap.recycle();
        }
    }

    /** Size in bytes; 0 for a missing file. */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    /** Copies the stream into the file (replacing it) and closes the stream. */
    public static void writeStreamToFile(File file, InputStream in) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            if (out != null) {
                out.close();
            }
            in.close();
        }
    }
}
