/*
 * Draws one filled rectangle per spectrum value, left to right, rising from the bottom edge. It
 * uses color, spectrumCount, diff and percentHeight inherited from VisualizerRenderer.
 */
package app.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import render.VisualizerRenderer;

/** Spectrum bars from the bottom: the low frequencies on the left, the height times the sensitivity. */
public class SpectrumRenderer extends VisualizerRenderer {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float sensitivity = 1f;

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    @Override
    public void draw(Canvas canvas, int width, int height, float[] raw, float[] heights, float scale, boolean refresh) {
        if (heights == null) {
            return;
        }
        paint.setColor(color);
        // The bar count is the smaller of spectrumCount and the heights array length, and each bar
        // gets an equal share of the width.
        int count = Math.min(spectrumCount, heights.length);
        float barWidth = (float) width / count;
        for (int i = 0; i < count; i++) {
            // For example, 50 × sensitivity 2 × percentHeight 1.5 gives 150, capped at the view
            // height.
            float barHeight = Math.min(height, heights[i] * sensitivity * percentHeight);
            // diff is trimmed from both sides of each bar, leaving a gap of twice diff between
            // neighbours.
            canvas.drawRect(i * barWidth + diff, height - barHeight, (i + 1) * barWidth - diff, height, paint);
        }
    }
}
