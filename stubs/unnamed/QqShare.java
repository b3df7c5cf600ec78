// Stand-in for the app's QQ share wrapper (the QQ SDK and app are not here): nothing is shared;
// the listener is told the share did not happen.
package unnamed;

import android.content.Context;
import android.util.Log;

public class QqShare {

    /**
     * Shares a link with title, summary and image URL to QQ. The listener gets (way, 0): QQ is not
     * installed, so nothing was shared.
     */
    public static void share(int way, long uid, FloatPositionListener listener, Context context, String url, String title,
                             String summary, String imageUrl, String appName) {
        Log.d("QqShare", "QQ not installed, not shared: " + url);
        if (listener != null) {
            listener.onChanged(way, 0);
        }
    }
}
