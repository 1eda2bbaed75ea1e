/*
 * A vertical bar whose progress runs from 0 to the android:max attribute, drawn as a fill from the
 * bottom up to a thumb, with a label set by the caller written above it. Every change goes through
 * update, which clamps, notifies the listener and redraws; this covers setProgress, a touch and
 * setting the listener. The label changes only through setValue, so a caller that formats it
 * inside onProgressChanged keeps it in step with the bar.
 */
package com.fenvaro.musicplayer8.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kx.music.equalizer.player.R;

/**
 * A vertical bar of the player's equalizer (0 at the bottom, android:max at the top) with its value
 * written above it. A touch while disabled is reported instead of moving the bar.
 */
public class EqVerticalSeekbar extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(EqVerticalSeekbar seekbar, int progress, boolean fromUser);

        void onDisabledTouch();

        void onStopTrackingTouch(EqVerticalSeekbar seekbar);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Field initializers run after the View constructor, so getResources is already available
     * here.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private int max;
    private int progress;
    private String value = "";
    private OnProgressChangedListener listener;

    public EqVerticalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EqVerticalSeekbar);
        // 100 when the layout does not set android:max.
        max = a.getInt(R.styleable.EqVerticalSeekbar_android_max, 100);
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        update(progress, false);
    }

    public void setValue(String value) {
        this.value = value;
        invalidate();
    }

    /** The listener hears the current progress at once, so the value is shown from the start. */
    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
        // The current progress is reported at once, so a setProgress made earlier reaches the
        // listener here.
        listener.onProgressChanged(this, progress, false);
    }

    private void update(int progress, boolean fromUser) {
        // Clamped to 0..max, and the listener is notified even when the value has not changed.
        this.progress = Math.max(0, Math.min(max, progress));
        if (listener != null) {
            listener.onProgressChanged(this, this.progress, fromUser);
        }
        invalidate();
    }

    private float top() {
        // The track starts 20 dp down, leaving room for the label drawn at 14 dp.
        return 20 * density;
    }

    private float bottom() {
        // The 8 dp below the track's lower end leave room for the thumb's 7 dp radius.
        return getHeight() - 8 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        // Math.max(1, max) avoids dividing by zero when max is 0. Example: max 100, progress 25
        // and a track from 40 to 240 px give y 240 - 200 * 25 / 100 = 190.
        float y = bottom() - (bottom() - top()) * progress / Math.max(1, max);
        paint.setStrokeWidth(3 * density);
        paint.setColor(0x55FFFFFF);
        canvas.drawLine(x, top(), x, bottom(), paint);
        paint.setColor(isEnabled() ? 0xFF00ADC7 : 0xFF607D8B);
        canvas.drawLine(x, y, x, bottom(), paint);
        canvas.drawCircle(x, y, 7 * density, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(value, x, 14 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
                listener.onDisabledTouch();
            }
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Requested on every down and move, so the parent does not intercept at any point
                // in the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A touch above the track gives a fraction over 1 and one below gives a negative
                // fraction; update clamps both. Example: max 100, a track from 40 to 240 and y 90
                // give 150 / 200 = 0.75, so progress 75.
                float fraction = (bottom() - event.getY()) / (bottom() - top());
                update(Math.round(fraction * max), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                // Other actions, such as a second finger going down, are still consumed.
                return true;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }
}
