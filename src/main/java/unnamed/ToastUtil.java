/*
 * Shows toasts from any thread by posting them to a handler on the main looper. Both public
 * methods go through the private show, with short or long duration, and use the application
 * context, so no activity is needed.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.qk.durian.MyApplication;

/**
 * Toasts from any thread; shown on the main thread.
 */
public class ToastUtil {
    /**
     * Created when the class loads and bound to the main looper, whatever thread loads it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.context, text, duration).show();
            }
        });
    }
}
