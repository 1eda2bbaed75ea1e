/*
 * A vertical slider that stores a progress from 0 to 3000 and draws it as a thumb on a track
 * between the paddings, inset by the thumb radius so the thumb stays inside. Touches convert y to
 * progress and go through the private setProgress, which clamps, ignores unchanged values, redraws
 * and notifies with a fromUser flag. The public setProgress uses the same path with fromUser
 * false. The fill runs from the track's middle to the thumb: upward for a boost, downward for a
 * cut.
 */
package com.fenvaro.musiceffect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.EffectSettings;
import util.ViewUtils;

/**
 * A vertical bar for one equalizer band: progress 0 (bottom) to 3000 (top), 1500 is flat. While
 * disabled, a touch only reports onDisabledTouch.
 */
public class EffectVerticalSeekbar extends View {

    public interface OnProgressChangedListener {
        void onStopTrackingTouch(EffectVerticalSeekbar seekbar);

        void onProgressChanged(EffectVerticalSeekbar seekbar, int progress, boolean fromUser);

        void onDisabledTouch();
    }

    private static final int MAX = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thumbRadius;
    /**
     * Starts at 1500, the flat middle.
     */
    private int progress = MAX / 2;
    private OnProgressChangedListener listener;

    public EffectVerticalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = ViewUtils.dpToPx(context, 8);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(ViewUtils.dpToPx(context, 3));
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        progress = Math.max(0, Math.min(MAX, progress));
        // An unchanged value stops here, so small movements within one step do not notify again.
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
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
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // The pressed state lasts for the gesture and is cleared on up or cancel.
                setPressed(true);
                setProgress(progressAt(event.getY()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(progressAt(event.getY()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return false;
        }
    }

    private int progressAt(float y) {
        float top = getPaddingTop() + thumbRadius;
        float bottom = getHeight() - getPaddingBottom() - thumbRadius;
        if (bottom <= top) {
            // When the view is too short for any travel, the touch keeps the current value instead
            // of dividing by a zero or negative span.
            return progress;
        }
        // Example: top 20, bottom 220 and a touch at y 70 give 3000 * 150 / 200 = 2250; values
        // past either end are clamped by setProgress.
        return Math.round(MAX * (bottom - y) / (bottom - top));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float top = getPaddingTop() + thumbRadius;
        float bottom = getHeight() - getPaddingBottom() - thumbRadius;
        // The inverse of progressAt: 2250 on the same track gives 220 - 200 * 0.75 = 70.
        float y = bottom - (bottom - top) * progress / MAX;
        int color = isEnabled() ? EffectSettings.getInstance().accentColor : Color.GRAY;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(x, top, x, bottom, paint);
        paint.setColor(color);
        // The fill starts from the track's middle, so at 1500 no fill shows.
        canvas.drawLine(x, (top + bottom) / 2, x, y, paint);
        canvas.drawCircle(x, y, thumbRadius, paint);
    }
}
