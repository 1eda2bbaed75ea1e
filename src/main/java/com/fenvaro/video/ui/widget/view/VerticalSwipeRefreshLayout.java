/*
 * Tracks each gesture from its down point and, once a move is clearly sideways, stops intercepting
 * so a horizontally scrolling child keeps the gesture; otherwise SwipeRefreshLayout decides as
 * usual.
 */
package com.fenvaro.video.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Pull-to-refresh that leaves sideways swipes to the pager inside it. */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean horizontal;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scaled touch slop: the distance in pixels a finger must travel before it counts as a
        // drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                horizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - startX);
                // Sideways means past the slop and more across than down; e.g. with a slop of 16,
                // dx 30 and dy 10 is sideways, but dx 30 and dy 40 is not. Once set, the flag
                // holds for the rest of the gesture.
                if (horizontal || (dx > touchSlop && dx > Math.abs(ev.getY() - startY))) {
                    horizontal = true;
                    return false;
                }
                break;
            default:
                // Up, cancel and any other action end the gesture and clear the flag.
                horizontal = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
