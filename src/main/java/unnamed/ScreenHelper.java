package unnamed;

import android.app.Activity;
import android.view.WindowManager;

import com.qk.durian.MyApplication;

import java.util.List;

/**
 * Screen state held for a live room (UiUtils.keepScreenOn); given back when the room is left.
 * Runs on the main thread.
 */
public class ScreenHelper {

    /** Lets the screen sleep again: in every open activity, or with all false only the top one. */
    public static void releaseAll(boolean all) {
        List<Activity> activities = MyApplication.activities;
        if (activities == null || activities.isEmpty()) {
            return;
        }
        int from = all ? 0 : activities.size() - 1;
        for (int i = from; i < activities.size(); i++) {
            activities.get(i).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Gives the screen brightness back to the system setting in every open activity. */
    public static void reset() {
        List<Activity> activities = MyApplication.activities;
        if (activities == null) {
            return;
        }
        for (Activity activity : activities) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            activity.getWindow().setAttributes(params);
        }
    }
}
