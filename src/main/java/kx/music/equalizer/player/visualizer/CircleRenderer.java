/*
 * Draws every divisions-th FFT bin as a radial line out of a circle centred in rect, with a radius
 * of a quarter of the smaller side. Each line's angle comes from the bin's place in the spectrum
 * and its length from the bin's level in decibels.
 */
package kx.music.equalizer.player.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** FFT as bars standing out of a circle in the middle, one for every divisions-th frequency. */
public class CircleRenderer extends VisualizerRenderer {

    private final Paint paint;
    private final int divisions;
    private final boolean cycleColor;

    public CircleRenderer(Paint paint, int divisions, boolean cycleColor) {
        this.paint = paint;
        this.divisions = divisions;
        this.cycleColor = cycleColor;
    }

    @Override
    public void render(Canvas canvas, FftData data, Rect rect) {
        if (cycleColor) {
            cycleColor(paint);
        }
        int count = data.bytes.length / 2;
        float cx = rect.width() / 2f;
        float cy = rect.height() / 2f;
        float radius = Math.min(rect.width(), rect.height()) / 4f;
        for (int k = divisions; k < count; k += divisions) {
            // Bin k sits k/count of a full turn round: with count 512, k 128 is a quarter turn and
            // points down, since canvas y grows downwards.
            double angle = 2 * Math.PI * k / count;
            float magnitude = data.magnitude(k);
            float db = magnitude > 1f ? (float) (10 * Math.log10(magnitude)) : 0f;
            float length = radius * db / 23f;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + radius * cos, cy + radius * sin,
                    cx + (radius + length) * cos, cy + (radius + length) * sin, paint);
        }
    }
}
