/*
 * Reports analytics events through MobclickAgent and, depending on the static statType, also shows
 * each event to the developer. The key/value overload wraps the pair in a map and goes through the
 * map overload, so both paths report and show the event the same way.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.qk.durian.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Analytics events, sent through MobclickAgent. statType (debug menu) also shows each event:
 * 0 not at all, 1 as a toast, 2 in a dialog.
 */
public class StatisticsUtils {

    /**
     * A global read on every event; the default 0 and any value other than 1 or 2 show nothing.
     */
    public static int statType;

    public static void onEvent(String id) {
        MobclickAgent.onEvent(MyApplication.context, id);
        showEvent(id);
    }

    public static void onEvent(String id, String key, String value) {
        Map<String, String> values = new HashMap<>();
        values.put(key, value);
        onEvent(id, values);
    }

    public static void onEvent(String id, Map<String, String> values) {
        MobclickAgent.onEvent(MyApplication.context, id, values);
        // The map's toString makes the shown text look like "share {channel=wechat}".
        showEvent(id + " " + values);
    }

    private static void showEvent(final String text) {
        if (statType == 1) {
            ToastUtil.show(text);
        } else if (statType == 2) {
            // Posted to the main looper so an event from any thread can build a dialog. The dialog
            // uses the last activity in the list.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    List<Activity> activities = MyApplication.activities;
                    if (activities != null && !activities.isEmpty()) {
                        new AlertDialog.Builder(activities.get(activities.size() - 1)).setTitle("统计").setMessage(text).setPositiveButton("确定", null).show();
                    }
                }
            });
        }
    }
}
