/*
 * Listens to every global layout of the player screen and reapplies full-screen system UI flags
 * whenever the decor view's flags differ from that set.
 */
package com.fenvaro.video.ui.activity;

import android.view.View;
import android.view.ViewTreeObserver;

/** Keeps the player screen full screen: hides the system bars again whenever a layout brings them back. */
class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Hides the status and navigation bars, lays content out beneath them, and keeps them hidden
     * again after a swipe shows them.
     */
    private static final int FULL_SCREEN = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    private final VideoPlayActivity activity;

    LayoutChangeListener(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        View decorView = activity.getWindow().getDecorView();
        // The whole value is compared, so any added or dropped flag brings back the full set.
        // Unchanged layouts write nothing.
        if (decorView.getSystemUiVisibility() != FULL_SCREEN) {
            decorView.setSystemUiVisibility(FULL_SCREEN);
        }
    }
}
