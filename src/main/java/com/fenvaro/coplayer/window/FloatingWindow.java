/*
 * Wraps an optional content view in a FrameLayout and hands showing, hiding, moving, sizing and
 * drag control to a WindowDragHelper built from the given WindowParams. At construction the helper
 * gets a WindowEventHandler wrapped around this view as its listener. The listener passed to
 * setOnFloatingWindowListener is kept in a package-visible field and is not handed to the helper
 * here. Touch events reach the helper first, and FrameLayout handling runs only when the helper
 * does not consume them.
 */
package com.fenvaro.coplayer.window;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class FloatingWindow extends FrameLayout implements DraggableWindow {

    OnFloatingWindowListener floatingListener;
    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor gives it to the helper.
     */
    private OnFloatingWindowListener defaultListener = new WindowEventHandler(this);
    private WindowDragHelper windowHelper;

    public FloatingWindow(Context context, View contentView, WindowParams params) {
        super(context);
        if (contentView != null) {
            addView(contentView);
        }
        windowHelper = new WindowDragHelper(context, this, params);
        windowHelper.setWindowListener(defaultListener);
    }

    public void show() {
        windowHelper.showWindow();
    }

    public boolean isShowing() {
        return windowHelper.isWindowShown();
    }

    public boolean isDragEnabled() {
        return windowHelper.isDragEnabled();
    }

    public int getWindowHeight() {
        return windowHelper.getWindowHeight();
    }

    public int getWindowWidth() {
        return windowHelper.getWindowWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The || short-circuits, so the FrameLayout interception check runs only when the helper
        // returns false.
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

    public void moveWindow(int dx, int dy) {
        windowHelper.moveWindow(dx, dy);
    }

    public void close() {
        windowHelper.hideWindow();
    }

    public void onWindowClosed() {
    }
}
