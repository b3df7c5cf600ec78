/*
 * Holds one snowflake's position, fall speed, rotation and bitmap; create gives it a random
 * placement above the view, and SnowView moves and draws it. Bitmaps are shared per resource id
 * through a static cache.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

public class Snowflake {
    /**
     * Shared by every Snowflake and keyed by resource id; nothing here removes entries.
     */
    static HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();
    float posX;
    float posY;
    float fallSpeed;
    float angle;
    float spin;
    int width;
    int height;
    Bitmap bitmap;


    static Snowflake create(float bw, int resId, Context context) {
        int width;
        int height;
        Snowflake flake = new Snowflake();
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), resId);
        width = b.getWidth();
        height = b.getHeight();
        flake.width = width;
        flake.height = height;

        // position will be above the top edge of the screen
        flake.posX = (float) Math.random() * (bw - width);
        // Starts between height and height plus screenHeight above 0, so flakes enter at staggered
        // times.
        flake.posY = 0 - (height + (float) Math.random() * DensityUtil.screenHeight);

        // fall speed - pixels per second
        flake.fallSpeed = DensityUtil.dp(50) + (float) Math.random() * DensityUtil.dp(50);

        // initial rotation
        flake.angle = (float) Math.random() * 180 - 90;

        // rotation speed, degrees per second
        flake.spin = (float) Math.random() * 90 - 45;

        // load bitmap
        flake.bitmap = bitmapCache.get(resId);
        if (flake.bitmap == null) {
            flake.bitmap = Bitmap.createScaledBitmap(b, width, height, true);
            bitmapCache.put(resId, flake.bitmap);
        }
        return flake;
    }
}
