/*
 * Focusable image view used as a movable marker; it passes draw, focus, D-pad and touch events to
 * one MarkerListener, which does the actual moving. Key presses carry a step size that grows while
 * a key is held and resets on release. Touch events report raw screen x, so the listener can
 * follow a drag whatever the marker's own position.
 */
package com.fenvaro.musiccutter.ringtone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class MarkerView extends AppCompatImageView {
    private MarkerListener listener;
    private int keyRepeatCount;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        keyRepeatCount = 0;
        listener = null;
    }

    /**
     * The listener's hook runs after the image is drawn, on every redraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            listener.onDrawMarker();
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Only gaining focus is reported; losing focus goes straight to super.
        if (gainFocus) {
            if (listener != null) {
                listener.onFocused(this);
            }
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Every key down, including keys not handled here, raises keyRepeatCount. The step is the
     * integer square root of count/2 + 1, so count 1 gives 1, count 6 gives 2 and count 16 gives
     * 3. The event reaches super only when the listener is null or the key is not D-pad left,
     * right or center.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The step grows with the number of repeated key presses
        int repeat = (int) Math.sqrt((++keyRepeatCount / 2 + 1));
        if (listener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onLeftKey(this, repeat);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onRightKey(this, repeat);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener.onCenterKey(this);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release resets the step to 1 for the next press and tells the listener.
        keyRepeatCount = 0;
        if (listener != null) {
            listener.onKeysReleased();
        }
        return super.onKeyUp(keyCode, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Taking focus on touch means later D-pad keys, and onFocused, apply to the marker
                // touched last.
                requestFocus();
                listener.onTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onTouchEnd(this);
                break;
        }
        return true;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    public interface MarkerListener {
        void onDrawMarker();

        void onFocused(MarkerView markerView);

        void onTouchStart(MarkerView markerView, float x);

        void onTouchMove(MarkerView markerView, float x);

        void onTouchEnd(MarkerView markerView);

        void onLeftKey(MarkerView markerView, int repeatSize);

        void onRightKey(MarkerView markerView, int repeatSize);

        void onCenterKey(MarkerView markerView);

        void onKeysReleased();
    }
}
