// Stand-in for the app's Weibo share wrapper (the Weibo SDK and app are not here): nothing is
// shared; the listener is told the share did not happen.
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class WeiboShare {

    /**
     * Posts text with a link and an image to Weibo. The listener gets (way, 0): Weibo is not
     * installed, so nothing was shared.
     */
    public static void share(Context context, int way, FloatPositionListener listener, String url, Bitmap image, String text) {
        Log.d("WeiboShare", "Weibo not installed, not shared: " + url);
        if (listener != null) {
            listener.onChanged(way, 0);
        }
    }
}
