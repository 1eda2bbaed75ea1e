package render;

import android.graphics.Canvas;

/**
 * Draws one frame of the visualizer: raw are the bar values as measured, heights the bars as they
 * fall back smoothly. Colour, spacing, height share and bar count are the renderer's settings.
 */
public abstract class VisualizerRenderer {

    /**
     * ARGB; alpha 0xFF makes the default fully opaque.
     */
    protected int color = 0xFF00ADC7;
    protected float diff = 1f;
    protected float percentHeight = 1f;
    /**
     * The setters only store values; they take effect at the next draw.
     */
    protected int spectrumCount = 48;

    public abstract void draw(Canvas canvas, int width, int height, float[] raw, float[] heights, float scale,
                              boolean refresh);

    public void setColor(int color) {
        this.color = color;
    }

    public void setDiff(float diff) {
        this.diff = diff;
    }

    public void setPercentHeight(float percentHeight) {
        this.percentHeight = percentHeight;
    }

    public void setSpectrumCount(int spectrumCount) {
        this.spectrumCount = spectrumCount;
    }
}
