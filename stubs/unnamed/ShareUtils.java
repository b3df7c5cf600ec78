// Stand-in for the app's WeChat share wrapper (the WeChat SDK and app are not here): nothing is
// shared; the listener is told the share did not happen.
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class ShareUtils {

    /**
     * Shares a link to a WeChat chat, or to the moments timeline when timeline is true. The listener
     * gets (way, 0): WeChat is not installed, so nothing was shared.
     */
    public static void share(Context context, int way, long uid, FloatPositionListener listener, String url, Bitmap thumb,
                             String title, String description, boolean timeline) {
        Log.d("ShareUtils", "WeChat not installed, not shared: " + url);
        if (listener != null) {
            listener.onChanged(way, 0);
        }
    }
}
