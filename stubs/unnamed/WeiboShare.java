// Stand-in for the app's Weibo share wrapper (the Weibo SDK and app are not here): nothing is
// shared; the listener is told the outcome in result (cancelled unless a test says shared).
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class WeiboShare {

    /** The outcome the listener gets: 0 cancelled (the default, Weibo is not here), 1 shared. Only tests set it. */
    public static int result = 0;

    /**
     * Posts text with a link and an image to Weibo. The listener gets (way, result).
     */
    public static void share(Context context, int way, FloatPositionListener listener, String url, Bitmap image, String text) {
        Log.d("WeiboShare", "Weibo not here, share result " + result + ": " + url);
        if (listener != null) {
            listener.onChanged(way, result);
        }
    }
}
