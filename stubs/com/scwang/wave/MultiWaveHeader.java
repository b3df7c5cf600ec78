// Stand-in for the MultiWaveHeader view library: draws its waves, filled up to the given progress
// (0 empty, 1 full). The waves stand still.
package com.scwang.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MultiWaveHeader extends View {

    // One wave: horizontal and vertical offset (dp), wavelength and height scale.
    private static class Wave {
        float offsetX;
        float offsetY;
        float scaleX;
        float scaleY;
    }

    private static final float WAVE_HEIGHT_DP = 10;

    private final List<Wave> waves = new ArrayList<Wave>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float progress = 1;

    public MultiWaveHeader(Context context) {
        super(context);
        init();
    }

    public MultiWaveHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFF6A8B);
        setWaves("0,0,1,1,0");
    }

    /**
     * Waves separated by spaces, each "offsetX,offsetY,scaleX,scaleY,speed" (offsets in dp; the
     * speed is read but the waves do not move).
     */
    public void setWaves(String spec) {
        waves.clear();
        if (spec != null) {
            for (String item : spec.trim().split("\\s+")) {
                String[] parts = item.split(",");
                if (parts.length < 4) continue;
                try {
                    Wave wave = new Wave();
                    wave.offsetX = Float.parseFloat(parts[0]);
                    wave.offsetY = Float.parseFloat(parts[1]);
                    wave.scaleX = Float.parseFloat(parts[2]);
                    wave.scaleY = Float.parseFloat(parts[3]);
                    waves.add(wave);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0 || progress <= 0 || waves.isEmpty()) return;
        float density = getResources().getDisplayMetrics().density;
        float surface = height * (1 - progress);
        // Back waves are drawn first and lighter, the last wave is drawn opaque in front.
        for (int i = 0; i < waves.size(); i++) {
            Wave wave = waves.get(i);
            float length = width * Math.max(0.1f, wave.scaleX);
            float amplitude = WAVE_HEIGHT_DP * density * wave.scaleY / 2;
            float base = surface + amplitude + wave.offsetY * density;
            float shift = wave.offsetX * density;
            path.reset();
            path.moveTo(0, height);
            for (int x = 0; x <= width; x += 4) {
                double angle = 2 * Math.PI * (x + shift) / length;
                path.lineTo(x, base - amplitude * (float) Math.sin(angle));
            }
            path.lineTo(width, height);
            path.close();
            paint.setAlpha(255 * (i + 1) / waves.size());
            canvas.drawPath(path, paint);
        }
    }
}
