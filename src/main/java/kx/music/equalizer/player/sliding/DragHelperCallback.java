/*
 * Connects a ViewDragHelper to SlidingLeftPanelLayout. The helper asks it which view may move and
 * how far; it passes each new left edge to onPanelDragged and each return to idle to
 * onPanelSettled. Every target position comes from the layout's panelLeft, so the panel moves only
 * sideways, between its collapsed and expanded lefts.
 */
package kx.music.equalizer.player.sliding;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

/** Lets the panel be dragged sideways between its collapsed and expanded places. */
class DragHelperCallback extends ViewDragHelper.Callback {

    private final SlidingLeftPanelLayout layout;

    DragHelperCallback(SlidingLeftPanelLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        // Refuses once the layout has ruled out the current gesture, and refuses every child
        // except the panel.
        return !layout.isUnableToDrag() && child == layout.getSlideableView();
    }

    @Override
    public void onViewDragStateChanged(int state) {
        if (state == ViewDragHelper.STATE_IDLE) {
            layout.onPanelSettled();
        }
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        layout.onPanelDragged(left);
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        // A fling to the left, or a release past half way, opens the panel.
        boolean expand = xvel < 0 || (xvel == 0 && layout.getSlideOffset() > 0.5f);
        // With a slide range of 960 and no drag view, a slow release at offset 0.6 settles at left
        // 384 minus the right padding, which is fully open.
        layout.getDragHelper().settleCapturedViewAt(layout.panelLeft(expand ? 1f : 0f), releasedChild.getTop());
        layout.invalidate();
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        return layout.getSlideRange();
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        // panelLeft(1f) is the smaller value, so left stays between the open and closed positions,
        // for example 0 to 960.
        return Math.max(layout.panelLeft(1f), Math.min(left, layout.panelLeft(0f)));
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        return child.getTop();
    }
}
