/*
 * Hands the click to the activity's togglePlayPause.
 */
package kx.music.equalizer.player.tab;

import android.view.View;

/** Play or pause. */
class PlayClickListener implements View.OnClickListener {

    private final MainTabActivity activity;

    PlayClickListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.togglePlayPause();
    }
}
