/*
 * Handles only expansion: the first time the panel opens fully, the tip is hidden and the fact is
 * saved.
 */
package kx.music.equalizer.player.tab;

import android.view.View;

import kx.music.equalizer.player.sliding.SlidingLeftPanelLayout;

/** Once the player panel has been opened, the drag tip is not shown again. */
class DrawerPanel implements SlidingLeftPanelLayout.PanelSlideListener {

    private final MainTabActivity activity;

    DrawerPanel(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelCollapsed(View panel) {
    }

    @Override
    public void onPanelExpanded(View panel) {
        // showDragTips true means the tip has already been dismissed, so later expansions do
        // nothing.
        if (!activity.showDragTips) {
            activity.showDragTips = true;
            // Saved under "isShowDragtips", so the tip stays hidden on later launches.
            activity.mPrefs.edit().putBoolean("isShowDragtips", true).apply();
            if (MainTabActivity.lockTipsAnimation != null) {
                MainTabActivity.lockTipsAnimation.stop();
            }
            activity.dragTips.setVisibility(View.GONE);
        }
    }
}
