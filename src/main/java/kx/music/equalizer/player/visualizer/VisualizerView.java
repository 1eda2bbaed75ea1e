/*
 * Draws audio visualizations by handing captured waveform and FFT bytes to a set of renderers that
 * paint into an offscreen bitmap, which is then copied to the screen. link attaches an
 * android.media.audiofx.Visualizer to an audio session and registers a CaptureListener with it.
 * setWaveformData and setFftData store the latest arrays and call invalidate, and onDraw wraps
 * them for each renderer. The bitmap keeps its contents between frames and is multiplied by a
 * near-white color on each draw, so earlier frames fade out as trails instead of being erased.
 */
package kx.music.equalizer.player.visualizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import kx.music.equalizer.player.util.Logger;

public class VisualizerView extends View {
    private byte[] waveformData;
    private byte[] fftData;

    private Visualizer visualizer;
    private Set<VisualizerRenderer> renderers;
    /**
     * Reused on every onDraw and set to the view's current size, so renderers get the view area
     * rather than the buffer size.
     */
    private Rect bounds = new Rect();

    private Paint multiplyPaint;
    private Paint fadePaint;

    /**
     * Created on the first onDraw from that canvas's size and never recreated, so it keeps the
     * size of the first frame.
     */
    Bitmap buffer;
    Canvas bufferCanvas;
    /**
     * Package-private flag that only onDraw clears; while true, the next frame gets one extra
     * white overlay.
     */
    boolean clearPending = false;

    public VisualizerView(Context context) {
        this(context, null, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        waveformData = null;
        fftData = null;

        // multiply the current contents of the canvas with this color
        multiplyPaint = new Paint();
        // Alpha 238 of 255 is about 0.93, so under MULTIPLY each frame keeps roughly 93% of the
        // earlier image; after 10 frames about half remains (0.93^10 ≈ 0.5).
        multiplyPaint.setColor(Color.argb(238, 255, 255, 255));
        multiplyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        // semi-transparent white layer drawn over the buffer
        fadePaint = new Paint();
        // This paint uses the default source-over mode, so alpha 122 of 255 moves every pixel
        // about 48% of the way toward white.
        fadePaint.setColor(Color.argb(122, 255, 255, 255));

        // A set, so adding the same renderer twice keeps one entry; iteration order, and therefore
        // draw order, is not fixed.
        renderers = new HashSet<>();

    }

    public void link(int audioSessionId) {
        try {
            // Frees any earlier Visualizer first, so relinking to a new session does not leave the
            // old one attached.
            release();
            visualizer = new Visualizer(audioSessionId);
            // The capture size can only be changed while the Visualizer is disabled, so it is
            // switched off before setCaptureSize and switched on again at the end.
            if (visualizer.getEnabled()) {
                visualizer.setEnabled(false);
            }
            // Index 1 of getCaptureSizeRange is the largest supported capture size.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            CaptureListener captureListener = new CaptureListener(this);
            // Requests callbacks at half the maximum capture rate, with both waveform and FFT
            // capture turned on.
            visualizer.setDataCaptureListener(captureListener,
                    Visualizer.getMaxCaptureRate() / 2, true, true);
            if (!visualizer.getEnabled()) {
                visualizer.setEnabled(true);
            }
        } catch (Exception e) {
            Logger.logError("Visualizer", "e=" + e.getMessage());
        }
    }

    /**
     * Disables and releases the visualizer; a later link creates a new one.
     */
    public void release() {
        try {
            if (visualizer != null && visualizer.getEnabled()) {
                visualizer.setEnabled(false);
            }
            if (visualizer != null) {
                visualizer.release();
                visualizer = null;
            }
        } catch (Throwable e) {
            Logger.log("", "异常##" + e.getMessage());
        }
    }

    public void addRenderer(VisualizerRenderer renderer) {
        // Null renderers are ignored.
        if (renderer != null) {
            renderers.add(renderer);
        }
    }

    public void clearRenderers() {
        renderers.clear();
    }

    /**
     * Pass in a byte array of waveform data and redraw the view.
     *
     * @param bytes byte array of audio data
     * @see Visualizer
     */
    public void setWaveformData(byte[] bytes) {
        waveformData = bytes;
        invalidate();
    }

    /**
     * Pass in a byte array of FFT data and redraw the view.
     *
     * @param setFftData fft audio data
     * @see Visualizer
     */
    public void setFftData(byte[] setFftData) {
        fftData = setFftData;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // match the drawing bounds to the view size
        bounds.set(0, 0, getWidth(), getHeight());
        if (buffer == null) {
            try {
                // On OutOfMemoryError this retries with RGB_565, which uses 2 bytes per pixel
                // instead of 4 and has no alpha channel. If that also fails, the frame is skipped
                // and the next onDraw tries again.
                buffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Logger.log("测试", "异常--内存溢出--VisualizerView#onDraw");
                try {
                    buffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e1) {
                    return;
                }
            }
        }

        if (bufferCanvas == null) {
            bufferCanvas = new Canvas(buffer);
        }

        // Both arrays are kept between draws, so each onDraw renders the last received waveform
        // and FFT again even when no new data has arrived.
        if (waveformData != null) {
            WaveformData waveformData = new WaveformData(this.waveformData);
            for (VisualizerRenderer r : renderers) {
                r.render(bufferCanvas, waveformData, bounds);
            }
        }

        if (fftData != null) {
            FftData fftData = new FftData(this.fftData);
            for (VisualizerRenderer r : renderers) {
                r.render(bufferCanvas, fftData, bounds);
            }
        }

        // Apply the "multiply" paint to fade what was drawn before
        bufferCanvas.drawPaint(multiplyPaint);

        // draw the fade layer once when requested
        if (clearPending) {
            clearPending = false;
            bufferCanvas.drawPaint(fadePaint);
        }

        // The multiply fade runs after the renderers, so new content is dimmed once before the
        // buffer is copied to the screen with an identity matrix and no paint.
        canvas.drawBitmap(buffer, new Matrix(), null);

    }
}
