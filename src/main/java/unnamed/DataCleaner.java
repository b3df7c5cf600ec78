/*
 * Empties the cache, files, databases and shared_prefs folders of packageName's data directory,
 * found next to this app's own, plus the external cache dir; the folders themselves are kept.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Wipes the stored data of the app (debug menu): caches, files, databases and preferences.
 */
public class DataCleaner {

    public static void clear(Context context, String packageName) {
        File dataDir = new File(new File(context.getApplicationInfo().dataDir).getParentFile(), packageName);
        deleteChildren(new File(dataDir, "cache"));
        deleteChildren(new File(dataDir, "files"));
        deleteChildren(new File(dataDir, "databases"));
        deleteChildren(new File(dataDir, "shared_prefs"));
        deleteChildren(context.getExternalCacheDir());
    }

    private static void deleteChildren(File dir) {
        // A missing folder, a null external cache dir or an unreadable folder lists as null and is
        // skipped.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children go first because File.delete removes only empty directories.
                deleteChildren(file);
            }
            file.delete();
        }
    }
}
