/*
 * Gives a VideoView the same drag behaviour as FloatingWindow: touch events go to a
 * WindowDragHelper first and reach VideoView handling only if the helper declines them. No
 * listener is set on the helper here, and the protected constructor limits creation to subclasses
 * and this package.
 */
package com.fenvaro.coplayer.window;

import android.content.Context;
import android.view.MotionEvent;

import com.fenvaro.coplayer.player.view.VideoView;

public class WindowVideoView extends VideoView implements DraggableWindow {
    private WindowDragHelper windowHelper;
    private OnFloatingWindowListener floatingListener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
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

    protected WindowVideoView(Context context, WindowParams params) {
        super(context);
        // Every touch and drag method dereferences this helper, so it must be built in the
        // constructor.
        windowHelper = new WindowDragHelper(context, this, params);
    }
}
