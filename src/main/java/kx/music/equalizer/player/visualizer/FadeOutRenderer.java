package kx.music.equalizer.player.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The waveform as a line that the view's fading leaves trailing; on a loud capture it is drawn
 * once more with the flash paint.
 */
public class FadeOutRenderer extends VisualizerRenderer {

    /** Mean FFT magnitude above which a capture counts as loud. */
    private static final float FLASH_LEVEL = 12f;

    private final Paint paint;
    private final Paint flashPaint;
    private final boolean cycleColor;
    private float level;

    public FadeOutRenderer(Paint paint, Paint flashPaint, boolean cycleColor) {
        this.paint = paint;
        this.flashPaint = flashPaint;
        this.cycleColor = cycleColor;
    }

    /**
     * level comes from the last FFT render. The view passes the waveform first, so here it is the
     * previous capture's level.
     */
    @Override
    public void render(Canvas canvas, WaveformData data, Rect rect) {
        if (cycleColor) {
            cycleColor(paint);
        }
        float[] lines = waveformLines(data.bytes, rect);
        canvas.drawLines(lines, paint);
        // The flash paint is drawn over the normal line, not instead of it.
        if (level > FLASH_LEVEL) {
            canvas.drawLines(lines, flashPaint);
        }
    }

    @Override
    public void render(Canvas canvas, FftData data, Rect rect) {
        int count = data.bytes.length / 2;
        float sum = 0f;
        // k starts at 1 to leave out bin 0. The mean is over count - 1 bins, and is 0 when there
        // are none.
        for (int k = 1; k < count; k++) {
            sum += data.magnitude(k);
        }
        level = count > 1 ? sum / (count - 1) : 0f;
    }
}
