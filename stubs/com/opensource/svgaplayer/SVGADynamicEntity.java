// Stand-in for the SVGAPlayer library: images that replace named layers of an animation.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public class SVGADynamicEntity {

    final Map<String, Bitmap> dynamicImages = new LinkedHashMap<String, Bitmap>();

    public void setDynamicImage(Bitmap bitmap, String forKey) {
        dynamicImages.put(forKey, bitmap);
    }
}
