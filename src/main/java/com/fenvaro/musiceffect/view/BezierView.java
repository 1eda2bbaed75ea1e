/*
 * Draws an equalizer curve from one level per band. setNum sizes the band array with every level
 * in the middle, updateBand changes one level, and each change redraws. onDraw places each band's
 * point at the centre of an equal-width column, joins neighbouring points with cubic curves, and
 * extends the end points flat to both edges over a light-grey middle line.
 */
package com.fenvaro.musiceffect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import util.EffectSettings;
import util.ViewUtils;

/**
 * The equalizer curve: a smooth line through one point per band, from the bars' progress values
 * (0-3000, 1500 is the middle line). Grey while disabled.
 */
public class BezierView extends View {

    private static final int MAX = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int[] levels = new int[0];

    public BezierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ViewUtils.dpToPx(context, 2));
    }

    /** Sets the number of bands; every band starts on the middle line. */
    public void setNum(int num) {
        levels = new int[num];
        // MAX / 2 is 1500, the level drawn on the middle line.
        java.util.Arrays.fill(levels, MAX / 2);
        invalidate();
    }

    public void updateBand(int band, int level) {
        if (band >= 0 && band < levels.length) {
            // Bands out of range are ignored; the level is stored as given.
            levels[band] = level;
            invalidate();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (levels.length == 0) {
            return;
        }
        float step = (float) getWidth() / levels.length;
        // Half a stroke width stays free at top and bottom, so the line is not clipped at full or
        // zero level.
        float height = getHeight() - paint.getStrokeWidth();
        path.reset();
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < levels.length; i++) {
            float x = step * (i + 0.5f);
            // Level 3000 lands at the top and 0 at the bottom. Example: in a 100 px tall view with
            // a 4 px stroke, level 750 gives 2 + 96 * 2250 / 3000 = 74.
            float y = paint.getStrokeWidth() / 2 + height * (MAX - levels[i]) / MAX;
            if (i == 0) {
                path.moveTo(0, y);
                path.lineTo(x, y);
            } else {
                float middle = (lastX + x) / 2;
                // Both control points sit at the horizontal midpoint, one at each point's height,
                // so the curve leaves and enters each point level, with no sharp corner.
                path.cubicTo(middle, lastY, middle, y, x, y);
            }
            lastX = x;
            lastY = y;
        }
        path.lineTo(getWidth(), lastY);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, paint);
        paint.setColor(isEnabled() ? EffectSettings.getInstance().accentColor : Color.GRAY);
        canvas.drawPath(path, paint);
    }
}
