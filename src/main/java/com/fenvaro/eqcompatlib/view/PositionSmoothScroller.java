/*
 * Smooth-scrolls a LinearLayoutManager's list to a position and stops with the target item's top
 * at the list's top.
 */
package com.fenvaro.eqcompatlib.view;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

/** Smooth scroller of SmoothScrollLayoutManager: brings the target item to the start of the list. */
public class PositionSmoothScroller extends LinearSmoothScroller {

    private final LinearLayoutManager layoutManager;

    public PositionSmoothScroller(LinearLayoutManager layoutManager, Context context) {
        super(context);
        this.layoutManager = layoutManager;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // The layout manager gives the direction toward the target, and the scroller follows it
        // until the item is laid out.
        return layoutManager.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }
}
