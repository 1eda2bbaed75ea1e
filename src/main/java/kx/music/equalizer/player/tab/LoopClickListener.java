/*
 * Hands the click to the activity's cycleRepeatMode.
 */
package kx.music.equalizer.player.tab;

import android.view.View;

/** The next repeat mode. */
class LoopClickListener implements View.OnClickListener {

    private final MainTabActivity activity;

    LoopClickListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cycleRepeatMode();
    }
}
