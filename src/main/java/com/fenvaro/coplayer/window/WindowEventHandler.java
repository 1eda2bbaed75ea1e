package com.fenvaro.coplayer.window;

/** The floating window's own listener on its drag helper: passes a close to the window and its listener. */
class WindowEventHandler implements OnFloatingWindowListener {

    private final FloatingWindow window;

    WindowEventHandler(FloatingWindow window) {
        this.window = window;
    }

    @Override
    public void onWindowClosed() {
        // The window hears of the close first, then its own listener.
        window.onWindowClosed();
        if (window.floatingListener != null) {
            window.floatingListener.onWindowClosed();
        }
    }
}
