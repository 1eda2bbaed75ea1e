/*
 * Turns FFT byte arrays into smoothed bar heights and hands them to a VisualizerRenderer drawn by
 * the base render thread. processFft collapses real/imaginary pairs into capped magnitudes, and
 * updateBars clamps, scales and smooths them and requests a frame; drawContent clears the request
 * after drawing once. startFetching either subscribes to the AudioFetcher or falls back to
 * renderDefault, which feeds flat data at minValue every 100 ms through settleRunnable until the
 * bars settle, then forces a refresh. The setters forward to the renderer and request a redraw.
 */
package com.fenvaro.visualizerlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.fenvaro.visualizerlibrary.base.BaseVisualizerView;

import java.util.Arrays;

import render.VisualizerRenderer;
import audio.AudioFetcher;

public class CustomVisualizerView extends BaseVisualizerView {

    /**
     * Smoothed heights passed to the renderer; rawBars holds the clamped magnitudes before
     * scaling, barSteps each bar's current fall step.
     */
    private float[] barHeights;
    private int[] barSteps;
    /**
     * Passed to the renderer; set on size change and after settling, cleared once live data
     * arrives.
     */
    private boolean needsRefresh;
    private int viewWidth, viewHeight;
    private AudioFetcher fetcher;
    private VisualizerRenderer renderer;
    private float[] rawBars;
    private byte[] defaultData;
    /**
     * Multiplier from clamped magnitude to bar height.
     */
    private float scaleHeight = 3;
    private float minValue = 1;

    // Keeps feeding default data until every bar has settled at its minimum height
    private Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            if (barHeights != null) {
                for (float h : barHeights) {
                    // Exact float comparison: settling ends only when every bar equals minValue
                    // times scaleHeight, e.g. 1 * 3 = 3.
                    if (h != (minValue * scaleHeight)) {
                        renderDefault();
                        return;
                    }
                }
                // Stops rescheduling and forces one refreshed frame.
                needsRefresh = true;
                setDrawing(true);
            }
        }
    };

    public CustomVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateBars(byte[] data) {
        // Drops the first and last entries of processFft output, e.g. 513 entries from 1024 FFT
        // bytes give 511 bars.
        int size = data.length - 2;

        // Arrays only grow; a shorter input reuses larger arrays and leaves their tail entries
        // untouched.
        if (rawBars == null || rawBars.length < size) {
            rawBars = new float[size];
        }
        if (barHeights == null || barHeights.length < size) {
            barHeights = new float[size];
        }
        if (barSteps == null || barSteps.length < size) {
            barSteps = new int[size];
            Arrays.fill(barSteps, 1);
        }

        for (int i = 0; i < size; i++) {
            // Values at or below minValue are raised to it.
            rawBars[i] = data[i + 1];
            if (rawBars[i] <= minValue) {
                rawBars[i] = minValue;
            }

            float h = rawBars[i] * scaleHeight;
            // Falling bars drop by a step that doubles each frame; rising bars jump at once
            if (barHeights[i] > h) {
                // Example falling from 30 to a target of 3: steps 1, 2, 4, 8 give 29, 27, 23, 15,
                // then step 16 gives -1, which is raised to 3.
                barHeights[i] = barHeights[i] - barSteps[i];
                if (barHeights[i] < h) barHeights[i] = h;
                barSteps[i] = barSteps[i] * 2;
            } else {
                barHeights[i] = h;
                barSteps[i] = 1;
            }
        }
        setDrawing(true);
    }


    @Override
    protected void drawContent(Canvas canvas) {
        // Before the first onSizeChanged nothing is drawn and the drawing flag stays set, so the
        // next pass tries again.
        if (viewWidth > 0 && viewHeight > 0) {
            try {
                if (renderer != null) {

                    renderer.draw(canvas, viewWidth, viewHeight, rawBars, barHeights, scaleHeight, needsRefresh);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Lets the render loop idle until the next update or setter.
            setDrawing(false);
        }
    }

    public void renderDefault() {
        if (defaultData == null) {
            defaultData = new byte[1024];
            // The cast truncates minValue; for 1, processFft gives hypot(1, 1) ≈ 1.41, truncated
            // to 1, so each target is minValue.
            Arrays.fill(defaultData, (byte) minValue);
        }
        try {
            processFft(defaultData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rechecks 100 ms later, and settleRunnable calls back here until every bar has settled.
        schedule(settleRunnable, 100);
    }

    public void stopFetching() {
        if (fetcher != null) {
            fetcher.stop();
        }
    }

    public void startFetching(int accentColor, boolean fetch) {
        // Stops any previous fetch and pending settle so two sources never feed the bars at once.
        stopFetching();
        cancel(settleRunnable);
        if (fetch) {
            if (fetcher != null) {
                fetcher.start(accentColor, new AudioFetcher.Callback() {
                    @Override
                    public void onData(byte[] data) {
                        processFft(data);
                        // The first live data clears the refresh flag set by resizing or settling.
                        needsRefresh = false;
                    }

                    @Override
                    public void onFailed() {
                        renderDefault();
                    }
                });
            }
        } else {
            renderDefault();
        }
    }

    public void pauseFetching() {
        if (fetcher != null) {
            fetcher.pause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pauseFetching();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Makes the renderer refresh at the new size.
        needsRefresh = true;
    }

    public void resumeFetching() {
        if (fetcher != null) {
            fetcher.resume();
        }
    }

    // Converts interleaved real/imaginary FFT bytes into magnitudes
    public void processFft(byte[] fft) {
        if (fft == null) {
            return;
        }

        // Half the input plus one, e.g. 1024 bytes give 513: fft[0] first, fft[1] last, and pairs
        // (fft[2i], fft[2i+1]) between.
        byte[] data = new byte[fft.length / 2 + 1];

        // Magnitudes above 127 are capped there, since a byte would wrap them to negative values.
        data[0] = (byte) Math.min(Math.abs(fft[0]), 127);
        for (int i = 1; i < data.length - 1; i++) {
            int j = i * 2;
            // For example, the pair (3, 4) gives 5.
            data[i] = (byte) Math.min(Math.hypot(fft[j], fft[j + 1]), 127);
        }
        data[data.length - 1] = (byte) Math.min(Math.abs(fft[1]), 127);

        updateBars(data);
    }

    public void setColor(int color) {
        if (renderer != null) {
            renderer.setColor(color);
            setDrawing(true);
        }
    }

    public void setDiff(float diff) {
        if (renderer != null) {
            renderer.setDiff(diff);
            setDrawing(true);
        }
    }

    public void setMinData(float min) {
        // Changes the settle target; bars adopt it on the next update, and the default data is
        // rebuilt at the new level.
        this.minValue = min;
        defaultData = null;
        setDrawing(true);
    }

    public void setPercentHeight(float h) {
        if (renderer != null) {
            renderer.setPercentHeight(h);
            setDrawing(true);
        }
    }

    public void setRenderer(VisualizerRenderer renderer) {
        this.renderer = renderer;
        setDrawing(true);
    }

    public void setScaleHeight(float scaleHeight) {
        // Takes effect on the next updateBars and also moves the settle target.
        this.scaleHeight = scaleHeight;
        setDrawing(true);
    }

    public void setSpectrumCount(int c) {
        if (renderer != null) {
            renderer.setSpectrumCount(c);
            setDrawing(true);
        }
    }

    @Override
    protected void readAttributes(Context context, AttributeSet attrs) {
        // Runs from the base constructor; the field has no initializer, so this assignment is kept
        // afterwards.
        fetcher = new AudioFetcher();
    }
}
