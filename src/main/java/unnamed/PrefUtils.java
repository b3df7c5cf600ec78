/*
 * Reads and writes string settings in the app-private "prefs" file. Writes use apply, so they are
 * saved in the background while reads see the new value at once.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.qk.durian.MyApplication;

/**
 * Small app settings kept in shared preferences.
 */
public class PrefUtils {

    private static SharedPreferences prefs() {
        return MyApplication.context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
