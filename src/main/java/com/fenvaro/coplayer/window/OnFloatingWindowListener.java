package com.fenvaro.coplayer.window;

/** Told when a floating window has been taken off the screen. */
public interface OnFloatingWindowListener {

    /**
     * Called after the window's view has left the screen, once for each removal.
     */
    void onWindowClosed();
}
