/*
 * Each click asks the activity to toggle shuffle; the listener holds nothing but the activity.
 */
package kx.music.equalizer.player.tab;

import android.view.View;

/** Shuffle on or off. */
class RandomClickListener implements View.OnClickListener {

    private final MainTabActivity activity;

    RandomClickListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleShuffle();
    }
}
