/*
 * Static image helpers: Fresco loading into SimpleDraweeView with rounding set on the view's
 * hierarchy, helpers that treat Fresco and plain ImageViews alike, a blocking bitmap download,
 * circle cropping, QR drawing with ZXing, saving to the gallery and a full-screen pager viewer.
 * Every load variant ends in loadImage(view, url), which builds a controller from the url; the
 * rounding variants only change the hierarchy first. Both loadBitmap overloads share one download
 * path, and showImages fills its pages through loadImage.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.qk.durian.MyApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Image loading into Fresco views, and bitmap helpers (download, round, QR code, gallery).
 */
public class ImageLoader {

    /**
     * A null url becomes an empty string so Uri.parse always gets a non-null value.
     */
    private static Uri toUri(String url) {
        return Uri.parse(url == null ? "" : url);
    }

    /** Loads url into the view; animated images play. */
    public static void loadImage(SimpleDraweeView view, String url) {
        // setOldController hands the view's current controller to the builder so Fresco can reuse
        // it on each bind; autoplay starts animated images once they load.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(toUri(url))
                .setAutoPlayAnimations(true)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    /** Loads url with its corners rounded by radius px. */
    public static void loadImage(SimpleDraweeView view, String url, int radius) {
        // Rounding lives on the view's hierarchy, so it stays for later loads into the same view
        // until another variant changes it.
        view.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(radius));
        loadImage(view, url);
    }

    /** Loads a head image cut to a circle. */
    public static void loadAvatar(SimpleDraweeView view, String url) {
        // Replaces any corner rounding set earlier on this view.
        view.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        loadImage(view, url);
    }

    /** Loads a head image with corners of radius px and a white border of borderWidth px. */
    public static void loadAvatar(SimpleDraweeView view, String url, int radius, int borderWidth) {
        // Example: radius 8 and borderWidth 2 give 8 px corners with a 2 px white border.
        view.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(radius).setBorder(Color.WHITE, borderWidth));
        loadImage(view, url);
    }

    /** Shows a drawable resource; works for Fresco views and plain image views. */
    public static void setImageRes(ImageView view, int resId) {
        // A Drawee view gets the resource as its actual image, so the hierarchy's rounding still
        // applies.
        if (view instanceof SimpleDraweeView) {
            ((SimpleDraweeView) view).setActualImageResource(resId);
        } else {
            view.setImageResource(resId);
        }
    }

    /**
     * Empties the view: a Drawee view drops its controller, a plain view its drawable.
     */
    public static void clear(ImageView view) {
        if (view instanceof SimpleDraweeView) {
            ((SimpleDraweeView) view).setController(null);
        } else {
            view.setImageDrawable(null);
        }
    }

    /** Stops an animated image and any view animation running on the view. */
    public static void stopAnimation(ImageView view) {
        Animatable animatable = null;
        // A Drawee view without a controller falls to the else branch and is checked by its
        // drawable; a controller's animatable can be null.
        if (view instanceof SimpleDraweeView && ((SimpleDraweeView) view).getController() != null) {
            animatable = ((SimpleDraweeView) view).getController().getAnimatable();
        } else {
            Drawable drawable = view.getDrawable();
            if (drawable instanceof Animatable) {
                animatable = (Animatable) drawable;
            }
        }
        if (animatable != null) {
            animatable.stop();
        }
        // Also cancels any view animation, whichever branch ran.
        view.clearAnimation();
    }

    /**
     * Downloads and decodes the image; blocks, so not on the main thread. Null on failure.
     */
    public static Bitmap loadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect and each read wait at most 15 s, after which the call fails and returns
            // null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            // The inner finally closes the stream even if decoding throws; the outer one
            // disconnects on every path.
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any exception, including a malformed or null url or a timeout, ends here and yields
            // null.
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** As loadBitmap(url), scaled to width x height px. */
    public static Bitmap loadBitmap(String url, int width, int height) {
        Bitmap bitmap = loadBitmap(url);
        // Example: a 400x300 download with width 100 and height 100 is stretched to 100x100,
        // ignoring its aspect ratio, with filtering on.
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap loadResource(int resId) {
        // Uses the application context, so it needs no Context argument.
        return BitmapFactory.decodeResource(MyApplication.context.getResources(), resId);
    }

    /** The largest centred circle of the bitmap; null stays null. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Example: a 200x100 bitmap gives size 100, left 50 and top 0, so the source square spans
        // x 50-150 over the full height.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The opaque circle is drawn first as a mask; SRC_IN then keeps bitmap pixels only inside
        // it, leaving the corners transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * QR code of text, width x height px, with the logo (if any) in the middle at a fifth of the
     * width. Null if the text cannot be encoded.
     */
    public static Bitmap createQrCode(String text, int width, int height, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // H is the highest error correction level, which lets the code still read with its middle
        // covered by the logo.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A quiet zone one module wide around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major fill: pixel (x, y) sits at y * width + x, which matches the stride
                // width passed to setPixels.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // Example: width and height 300 give logoSize 60 and the square 120-180 on both axes;
            // the whole logo is scaled into it.
            int logoSize = width / 5;
            int left = (width - logoSize) / 2;
            int top = (height - logoSize) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
        }
        return bitmap;
    }

    /** Adds the bitmap to the system gallery. */
    public static void saveImage(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // The title is IMG_ followed by the current time in milliseconds.
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "IMG_" + System.currentTimeMillis(), null);
    }

    /** Full-screen viewer of the images, opened at index; a tap closes it. */
    public static void showImages(Context context, int index, final String[] urls) {
        // The full-screen no-title theme lets the pager fill the screen.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a new view built on demand and removed again in destroyItem, so
                // only the pages the pager keeps alive hold images.
                SimpleDraweeView image = new SimpleDraweeView(container.getContext());
                image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                loadImage(image, urls[position]);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cancel rather than dismiss, so any cancel listener on the dialog also
                        // runs.
                        dialog.cancel();
                    }
                });
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the index refers to its pages; ViewPager clamps an out-of-range
        // index to the first or last page.
        pager.setCurrentItem(index);
        dialog.setContentView(pager);
        dialog.show();
    }
}
