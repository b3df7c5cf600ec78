package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion. The sizes are those of the display when the class is first used.
 */
public class DensityUtil {

    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;
    private static float density;

    static {
        Resources res = Resources.getSystem();
        DisplayMetrics dm = res.getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarHeight = res.getDimensionPixelSize(id);
        }
    }

    /** dp to pixels, rounded. */
    public static int dp(int dp) {
        return (int) (dp * density + 0.5f);
    }

    /** Full height of the display, system bars included. */
    public static int getRealScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }
}
