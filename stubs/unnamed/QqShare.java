// Stand-in for the app's QQ share wrapper (the QQ SDK and app are not here): nothing is shared;
// the listener is told the outcome in result (cancelled unless a test says shared).
package unnamed;

import android.content.Context;
import android.util.Log;

public class QqShare {

    /** The outcome the listener gets: 0 cancelled (the default, QQ is not here), 1 shared. Only tests set it. */
    public static int result = 0;

    /**
     * Shares a link with title, summary and image URL to QQ. The listener gets (way, result).
     */
    public static void share(int way, long uid, FloatPositionListener listener, Context context, String url, String title,
                             String summary, String imageUrl, String appName) {
        Log.d("QqShare", "QQ not here, share result " + result + ": " + url);
        if (listener != null) {
            listener.onChanged(way, result);
        }
    }
}
