package kx.music.equalizer.player.visualizer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws one frame of captured audio into the VisualizerView's buffer. VisualizerView hands each
 * renderer the waveform and then the FFT of the same capture; a renderer draws from the one it
 * uses and ignores the other.
 */
public abstract class VisualizerRenderer {

    /** Waveform bytes of the last capture (unsigned 8-bit samples). */
    public void render(Canvas canvas, WaveformData data, Rect rect) {
    }

    /** FFT bytes of the last capture (real and imaginary parts, interleaved). */
    public void render(Canvas canvas, FftData data, Rect rect) {
    }

    /** Turns the paint's hue round the colour circle with time, keeping its alpha. */
    static void cycleColor(Paint paint) {
        // The hue moves one degree every 20 ms, so it goes round the circle every 7.2 seconds.
        float hue = (System.currentTimeMillis() / 20L) % 360L;
        paint.setColor(Color.HSVToColor(paint.getAlpha(), new float[] { hue, 0.8f, 1f }));
    }

    /** The waveform as line segments across rect, centred on its middle. */
    static float[] waveformLines(byte[] bytes, Rect rect) {
        float[] points = new float[Math.max(0, bytes.length - 1) * 4];
        float half = rect.height() / 2f;
        // One segment joins each sample to the next. 1024 samples give 1023 segments and 4092
        // floats; with fewer than two samples nothing is drawn.
        for (int i = 0; i < bytes.length - 1; i++) {
            points[i * 4] = rect.width() * i / (float) (bytes.length - 1);
            // Adding 128 turns the unsigned sample into a signed one around 0. Sample 128 sits on
            // the middle line, 0 at the top and 255 just above the bottom.
            points[i * 4 + 1] = half + ((byte) (bytes[i] + 128)) * half / 128f;
            points[i * 4 + 2] = rect.width() * (i + 1) / (float) (bytes.length - 1);
            points[i * 4 + 3] = half + ((byte) (bytes[i + 1] + 128)) * half / 128f;
        }
        return points;
    }
}
