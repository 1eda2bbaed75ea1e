/*
 * A knob that stores a progress from 0 to 1000 and draws it as part of a 270-degree arc. The arc
 * starts at 135 degrees, measured clockwise from the right as the canvas does, so the gap sits at
 * the bottom. A touch's angle around the view's centre is converted to progress and passed to
 * updateProgress, which clamps it, redraws and notifies the listener. The listener also hears when
 * a drag ends and when a disabled knob is touched.
 */
package com.fenvaro.musiceffect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.EffectSettings;
import util.ViewUtils;

/**
 * A round knob for bass or treble: progress 0-1000 along a 270 degree arc that opens at the
 * bottom. While disabled, a touch only reports onDisabledTouch.
 */
public class EffectArcSeekbar extends View {

    public interface OnProgressChangedListener {
        void onStopTrackingTouch(EffectArcSeekbar seekbar);

        void onProgressChanged(int progress, boolean fromUser);

        void onDisabledTouch();
    }

    private static final int MAX = 1000;
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int progress;
    private OnProgressChangedListener listener;

    public EffectArcSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(ViewUtils.dpToPx(context, 6));
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void updateProgress(int progress, boolean fromUser) {
        // Clamped to 0 to 1000; the listener is told even when the value has not changed.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this.progress, fromUser);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                listener.onDisabledTouch();
            }
            // Returning true while disabled still consumes the gesture, so it does not pass to
            // views behind the knob.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over a drag that starts on the knob.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return false;
        }
    }

    private int progressAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // atan2 with y pointing down runs from -180 to 180 clockwise; adding 720 keeps the value
        // positive before the modulo. Example: a touch straight above the centre gives -90, so
        // (-90 - 135 + 720) % 360 = 135, the clockwise distance from the arc's start.
        double fromStart = (angle - START_ANGLE + 720) % 360;
        // The gap covers 270 to 360 from the start, with its middle at 315. A touch above 315 is
        // nearer the start and reads 0; otherwise it reads the full 270.
        if (fromStart > SWEEP_ANGLE) {
            // in the opening at the bottom: the nearer end
            fromStart = fromStart > (360 + SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
        }
        // Example: 135 degrees from the start gives 1000 * 135 / 270 = 500.
        return (int) Math.round(MAX * fromStart / SWEEP_ANGLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // The arc fills the largest centred square that fits, inset by one stroke width so the
        // round caps are not cut off.
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        arc.set((getWidth() - size) / 2, (getHeight() - size) / 2,
                (getWidth() + size) / 2, (getHeight() + size) / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(arc, START_ANGLE, SWEEP_ANGLE, false, paint);
        paint.setColor(isEnabled() ? EffectSettings.getInstance().accentColor : Color.GRAY);
        canvas.drawArc(arc, START_ANGLE, SWEEP_ANGLE * progress / MAX, false, paint);
    }
}
