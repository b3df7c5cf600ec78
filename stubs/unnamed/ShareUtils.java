// Stand-in for the app's WeChat share wrapper (the WeChat SDK and app are not here): nothing is
// shared; the listener is told the outcome in result (cancelled unless a test says shared).
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class ShareUtils {

    /** The outcome the listener gets: 0 cancelled (the default, WeChat is not here), 1 shared. Only tests set it. */
    public static int result = 0;

    /**
     * Shares a link to a WeChat chat, or to the moments timeline when timeline is true. The listener
     * gets (way, result).
     */
    public static void share(Context context, int way, long uid, FloatPositionListener listener, String url, Bitmap thumb,
                             String title, String description, boolean timeline) {
        Log.d("ShareUtils", "WeChat not here, share result " + result + ": " + url);
        if (listener != null) {
            listener.onChanged(way, result);
        }
    }
}
