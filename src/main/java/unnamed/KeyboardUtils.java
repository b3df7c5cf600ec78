package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.qk.durian.gson.TopicTagBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Soft keyboard, network and clipboard helpers, and the state shared between the live screens.
 */
public class KeyboardUtils {

    /** Page last shown in the box pager. */
    public static int selectedPage;
    /** Page last shown in either gift pager. */
    public static int currentPosition;
    /** Room mode of the current live room (roomInfo.mode, changed by mode messages). */
    public static int liveMode;
    public static int mode;
    public static int micMode;
    public static int lastMicState;
    public static int roomState;
    public static int onlineSwitch;
    public static boolean chatVisible;
    public static boolean pendingRefresh;
    public static boolean balloonOpen;
    /** True while the box prize messages of the room are switched off. */
    public static boolean showBoxPrize;
    public static int volumeTicks;
    /** Tags of the topic screen; never null. */
    public static List<TopicTagBean> trendTags = new ArrayList<>();
    /** Tag chosen for the next live: kept by TagSelectDialog and WillToLiveActivity. */
    public static int tagId;
    public static String tagName;
    public static String tagColor;
    /** Text handed to the chat screen to be sent once it opens. */
    public static String pendingText;
    public static boolean exitFlag;
    public static boolean returnFlag;

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            View focus = activity.getCurrentFocus();
            hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
        }
    }

    public static void hideKeyboard(final Context context, long delayMillis) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideKeyboard(context);
                }
            }, delayMillis);
        }
    }

    /**
     * The keyboard counts as shown while it hides more than a quarter of the screen below the
     * visible frame of the view's window.
     */
    public static boolean isKeyboardShowing(Activity activity, View view) {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        int screenHeight = DensityUtil.getRealScreenHeight(activity);
        return screenHeight - r.bottom > screenHeight / 4;
    }

    /**
     * With toast set, a missing connection is also told to the user.
     */
    public static boolean isNetworkAvailable(Context context, boolean toast) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && toast) {
            ToastUtil.show("网络连接不可用，请检查网络设置");
        }
        return connected;
    }

    /**
     * "WIFI", "2G", "3G", "4G" or "" when there is no connection or its kind is unknown.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "";
        }
    }

    public static void copyText(Context context, String text, boolean toast) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        if (toast) {
            ToastUtil.show("已复制到剪贴板");
        }
    }

    /**
     * One entry per uid, in uid order.
     */
    public static List<SeatUser> filterOne(List<SeatUser> users) {
        Map<Long, SeatUser> map = new TreeMap<>();
        for (SeatUser user : users) {
            if (!map.containsKey(user.uid)) {
                map.put(user.uid, user);
            }
        }
        return new ArrayList<>(map.values());
    }

    /**
     * One entry per uid, in the order of the list (the first entry of a uid is kept).
     */
    public static List<SeatUser> filterTwo(List<SeatUser> users) {
        Map<Long, SeatUser> map = new LinkedHashMap<>();
        for (SeatUser user : users) {
            if (!map.containsKey(user.uid)) {
                map.put(user.uid, user);
            }
        }
        return new ArrayList<>(map.values());
    }
}
