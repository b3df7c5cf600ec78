// Stand-in for the SVGAPlayer library: draws a plain placeholder for the animation (a translucent
// panel) with the dynamic layer images centred on it, scaled to fit.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class SVGADrawable extends Drawable {

    private final SVGAVideoEntity videoItem;
    private final SVGADynamicEntity dynamicItem;
    private final Paint panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public SVGADrawable(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        this.videoItem = videoItem;
        this.dynamicItem = dynamicItem;
        panelPaint.setColor(0x33FFFFFF);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) return;
        canvas.drawRoundRect(new RectF(bounds), 12, 12, panelPaint);
        if (dynamicItem == null) return;
        // Each dynamic image is centred on the whole drawable, and its key is ignored. SVGAPlayer
        // instead draws it in place of the named layer, at that layer's position in each frame.
        for (Bitmap bitmap : dynamicItem.dynamicImages.values()) {
            if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) continue;
            float scale = Math.min(1f, Math.min((float) bounds.width() / bitmap.getWidth(), (float) bounds.height() / bitmap.getHeight()));
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            float left = bounds.exactCenterX() - w / 2;
            float top = bounds.exactCenterY() - h / 2;
            canvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), imagePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        panelPaint.setAlpha(alpha * 0x33 / 255);
        imagePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        imagePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
