package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of the voice features: microphone and storage. Missing ones are requested
 * with request code 5.
 */
public class PermissionUtil {

    private static final String[] VOICE = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * True when the voice permissions are granted; otherwise asks for the missing ones and returns
     * false. Group 0, the only one, is microphone and storage.
     */
    public static boolean checkPermissions(Activity activity, int group) {
        List<String> missing = new ArrayList<>();
        for (String permission : VOICE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), 5);
        return false;
    }

    /** True when every requested permission was granted (and there was at least one). */
    public static boolean isGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Tells the user when the voice permissions were refused. */
    public static void onRequestResult(int[] grantResults) {
        if (!isGranted(grantResults)) {
            ToastUtil.show("请在设置中开启录音和存储权限");
        }
    }
}
