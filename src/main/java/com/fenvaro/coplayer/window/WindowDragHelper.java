/*
 * Shows a view as a window of its own through the WindowManager and drags it with the finger. The
 * hosting view forwards its intercept and touch calls here. A press stores the raw finger
 * position, a move past the touch slop takes the gesture from the children, and each later move
 * shifts the window's x and y by the finger's travel. showWindow and hideWindow keep the shown
 * flag, so the view is added or removed only once, and a hide tells the listener.
 */
package com.fenvaro.coplayer.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/** Puts a view on the screen as a window of its own and moves it with the finger. */
class WindowDragHelper {

    private final WindowManager windowManager;
    private final View view;
    private final WindowManager.LayoutParams layoutParams;
    private final int touchSlop;
    private OnFloatingWindowListener listener;
    private boolean shown;
    private boolean dragEnabled = true;
    private boolean dragging;
    private float lastX;
    private float lastY;

    WindowDragHelper(Context context, View view, WindowParams params) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.view = view;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Not focusable, so key input stays with the app behind the window.
        layoutParams = new WindowManager.LayoutParams(params.width, params.height, params.type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // x and y count from the top-start corner of the screen.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.x = params.x;
        layoutParams.y = params.y;
    }

    void setWindowListener(OnFloatingWindowListener listener) {
        this.listener = listener;
    }

    void showWindow() {
        if (!shown) {
            windowManager.addView(view, layoutParams);
            shown = true;
        }
    }

    void hideWindow() {
        if (shown) {
            windowManager.removeView(view);
            shown = false;
            if (listener != null) {
                listener.onWindowClosed();
            }
        }
    }

    boolean isWindowShown() {
        return shown;
    }

    boolean isDragEnabled() {
        return dragEnabled;
    }

    void setDragEnable(boolean dragEnable) {
        dragEnabled = dragEnable;
    }

    int getWindowWidth() {
        return layoutParams.width;
    }

    int getWindowHeight() {
        return layoutParams.height;
    }

    /** Takes the touch from the window's children once it has moved farther than a tap. */
    boolean onInterceptTouchEvent(MotionEvent event) {
        if (!dragEnabled) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates are used because the window moves under the finger, and
            // view-relative ones would shift with it.
            lastX = event.getRawX();
            lastY = event.getRawY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Measured from the press point. With a slop of 8 px, a press at x 100 and a move to
            // 110 gives 10 > 8, and the drag begins.
            dragging = Math.abs(event.getRawX() - lastX) > touchSlop || Math.abs(event.getRawY() - lastY) > touchSlop;
        }
        return dragging;
    }

    boolean onTouchEvent(MotionEvent event) {
        if (!dragEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // After interception, the first move arrives here with the stored press point, so
                // the window catches up the whole distance travelled past the slop.
                moveWindow((int) (event.getRawX() - lastX), (int) (event.getRawY() - lastY));
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            default:
                dragging = false;
                return false;
        }
    }

    /** Moves the window by the given distance in pixels. */
    void moveWindow(int dx, int dy) {
        layoutParams.x += dx;
        layoutParams.y += dy;
        // A hidden window only keeps the new position, which is applied when showWindow adds it.
        if (shown) {
            windowManager.updateViewLayout(view, layoutParams);
        }
    }
}
