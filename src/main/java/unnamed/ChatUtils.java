package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * State shared between the chat, home and live screens, and a view snapshot helper.
 */
public class ChatUtils {

    public static boolean backToHome;
    public static boolean chatOpened;
    public static boolean chatStarted;
    public static long chatTarget;
    public static long lastChatTarget;
    public static boolean needRefresh;
    public static boolean inFindPage;
    /** The close message (type 10) of the host's own room, shown by LiveEndActivity. */
    public static ChatMessage2 currentRoom;
    public static boolean exitPending;
    public static boolean hideSystemNotice;
    public static boolean isTransitioning;
    /** 1 while the user's own voice was heard lately, else 0; sent with the room heartbeat. */
    public static int selfSpeaking;
    public static int speakCheckCount;
    public static int speedLimit;
    public static int topOffset;

    /**
     * Measures and lays the view out at its wanted size (it need not be attached) and draws it
     * into a new bitmap; null when that size is empty.
     */
    public static Bitmap viewToBitmap(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
