/*
 * Keeps one helper per process, bound to the application context. On each startLocation call it
 * copies the first cached fix from the enabled providers into the shared LocationInfo. It never
 * asks the system for fresh updates.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 定位：取系统 LocationManager 最近一次的位置，存入 LocationInfo。
 */
public class LocationHelper {
    @SuppressLint("StaticFieldLeak")
    private static LocationHelper instance;
    private final Context context;

    private LocationHelper(Context context) {
        // The application context is stored so the static instance does not keep an activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /** 需已获定位权限；没有可用的位置时 LocationInfo 不变 */
    @SuppressLint("MissingPermission")
    public void startLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Providers are tried in the order getProviders returns them. The first non-null
            // last-known location wins, and its latitude and longitude are written together.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    LocationInfo.getInstance().lat = location.getLatitude();
                    LocationInfo.getInstance().lng = location.getLongitude();
                    return;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the exception is printed and LocationInfo keeps its
            // previous values.
            e.printStackTrace();
        }
    }
}
