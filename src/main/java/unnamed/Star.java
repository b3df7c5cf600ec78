/*
 * Holds one rising item's position, speed, optional rotation and bitmap; create gives it a random
 * placement below the screen, and BubbleView and StarView move and draw it. Bitmaps are shared per
 * resource id through a static cache kept apart from Snowflake's.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

public class Star {
    static HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();
    float posX;
    float posY;
    float fallSpeed;
    float angle;
    float spin;
    int width;
    int height;
    Bitmap bitmap;


    static Star create(float bw, int resId, Context context, boolean yf) {
        int width;
        int height;
        Star flake = new Star();
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), resId);
        width = b.getWidth();
        height = b.getHeight();
        flake.width = width;
        flake.height = height;

        // position will be below the bottom edge of the screen
        flake.posX = (float) Math.random() * (bw - width);
        // Every new star starts exactly one height below screenHeight; only x is random, so the
        // stars are staggered by their speeds alone.
        flake.posY = DensityUtil.screenHeight + height;

        // rise speed - pixels per second
        flake.fallSpeed = DensityUtil.dp(80) + (float) Math.random() * DensityUtil.dp(80);

        // When yf is false, angle and spin keep their default 0 and the star never rotates.
        if (yf) {
            // initial rotation
            flake.angle = (float) Math.random() * 180 - 90;

            // rotation speed, degrees per second
            flake.spin = (float) Math.random() * 90 - 45;
        }

        // load bitmap
        flake.bitmap = bitmapCache.get(resId);
        if (flake.bitmap == null) {
            flake.bitmap = Bitmap.createScaledBitmap(b, width, height, true);
            bitmapCache.put(resId, flake.bitmap);
        }
        return flake;
    }
}
