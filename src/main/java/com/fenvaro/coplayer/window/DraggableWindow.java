package com.fenvaro.coplayer.window;

/** A view that can be dragged around as a floating window. */
public interface DraggableWindow {

    /**
     * Turns dragging of the window off or on.
     */
    void setDragEnable(boolean dragEnable);

    /**
     * Told when the window is taken off the screen.
     */
    void setOnFloatingWindowListener(OnFloatingWindowListener listener);
}
