/*
 * Reads device facts once, in the static block on first use of the class, from
 * MyApplication.context. If that context is still null at that moment, versionName, androidId,
 * operator and imei keep their empty defaults for the life of the process. os and device come from
 * Build and need no context.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.qk.durian.MyApplication;

/**
 * Device and app facts sent with requests, read once from MyApplication.context.
 */
public class DeviceInfo {
    public static String versionName = "";
    public static String os = "Android " + Build.VERSION.RELEASE;
    public static String device = Build.MANUFACTURER + " " + Build.MODEL;
    public static String operator = "";
    public static String androidId = "";
    public static String imei = "";

    static {
        Context context = MyApplication.context;
        if (context != null) {
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Stored as an empty string rather than null, so getDeviceId always hands a string to
            // HashUtil.hash.
            androidId = id == null ? "" : id;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                operator = tm.getNetworkOperatorName();
                // readImei returns an empty string when the id is null or the phone permission is
                // missing, so a denied permission does not stop the class from loading.
                imei = readImei(tm);
            }
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String readImei(TelephonyManager tm) {
        try {
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            // READ_PHONE_STATE not granted
            return "";
        }
    }

    /** The device id sent as "did": MD5 of the Android id. */
    public static String getDeviceId() {
        return HashUtil.hash(androidId);
    }
}
