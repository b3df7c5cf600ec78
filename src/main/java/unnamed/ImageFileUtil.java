package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Files of chat photos and the gallery's view of them.
 */
public class ImageFileUtil {

    /** A new empty file of that name in the app's picture folder. */
    public static File createFile(Context context, String name) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        File file = new File(dir, name);
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        return file;
    }

    /** Asks the media scanner to (re)read the file at path so the gallery shows it. */
    public static void refreshAlbum(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
