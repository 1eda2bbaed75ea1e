/*
 * Draws each capture's waveform as joined line segments across rect. When cycleColor is set, it
 * first turns the given paint's hue with the time.
 */
package kx.music.equalizer.player.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** The waveform as a line across the view. */
public class LineRenderer extends VisualizerRenderer {

    private final Paint paint;
    private final boolean cycleColor;

    public LineRenderer(Paint paint, boolean cycleColor) {
        this.paint = paint;
        this.cycleColor = cycleColor;
    }

    @Override
    public void render(Canvas canvas, WaveformData data, Rect rect) {
        if (cycleColor) {
            cycleColor(paint);
        }
        canvas.drawLines(waveformLines(data.bytes, rect), paint);
    }
}
