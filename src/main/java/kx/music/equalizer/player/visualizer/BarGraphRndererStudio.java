package kx.music.equalizer.player.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** FFT as vertical bars, one for every divisions-th frequency, growing from the top or bottom. */
public class BarGraphRndererStudio extends VisualizerRenderer {

    private final int divisions;
    private final Paint paint;
    private final boolean top;

    public BarGraphRndererStudio(int divisions, Paint paint, boolean top) {
        this.divisions = divisions;
        this.paint = paint;
        this.top = top;
    }

    /**
     * Bars start at k = divisions, skipping bin 0, whose bytes hold the DC and last real part.
     * divisions must be at least 1, or k never advances.
     */
    @Override
    public void render(Canvas canvas, FftData data, Rect rect) {
        int count = data.bytes.length / 2;
        for (int k = divisions; k < count; k += divisions) {
            // The float division keeps x fractional. With count 512 and width 1000, k 3 lands at
            // 5.86.
            float x = rect.width() * k / (float) count;
            // Magnitudes reach about 181, so 10*log10 stays under 23 dB: that fills the height.
            float magnitude = data.magnitude(k);
            // Magnitudes of 1 or less draw no bar, which also keeps the dB from going negative.
            float db = magnitude > 1f ? (float) (10 * Math.log10(magnitude)) : 0f;
            float height = rect.height() * db / 23f;
            if (top) {
                canvas.drawLine(x, 0, x, height, paint);
            } else {
                canvas.drawLine(x, rect.height(), x, rect.height() - height, paint);
            }
        }
    }
}
