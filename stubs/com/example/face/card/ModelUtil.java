// Stand-in for the ID-card/face detection SDK's licence fetch: no licence can be obtained here,
// so the request is always refused.
package com.example.face.card;

import android.app.Activity;
import android.util.Log;

public class ModelUtil {

    /**
     * @return whether the detection licence was granted (never)
     */
    public static boolean startGetLicense(Activity activity) {
        Log.w("ModelUtil", "licence refused");
        return false;
    }
}
