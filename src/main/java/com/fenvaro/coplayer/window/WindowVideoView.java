package com.fenvaro.coplayer.window;

import android.view.MotionEvent;

import com.fenvaro.coplayer.player.view.VideoView;

/**
 * Video view that hands touch events to a WindowDragHelper before normal VideoView handling.
 */
public class WindowVideoView extends VideoView implements DraggableWindow {
    private WindowDragHelper windowHelper;
    private OnFloatingWindowListener floatingListener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The helper field is never assigned in this class, so it must be set before any touch
        // event arrives.
        return windowHelper.onInterceptTouchEvent(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return windowHelper.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void setDragEnable(boolean dragEnable) {
        windowHelper.setDragEnable(dragEnable);
    }

    public void setOnFloatingWindowListener(OnFloatingWindowListener listener) {
        floatingListener = listener;
    }

    protected WindowVideoView() {
        // Passes a null context to the superclass.
        super(null);
    }
}
