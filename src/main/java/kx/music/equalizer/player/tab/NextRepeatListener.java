/*
 * Forwards each repeat from a held button to the activity's fastForward.
 */
package kx.music.equalizer.player.tab;

import android.view.View;

import kx.music.equalizer.player.view.RepeatingImageView;

/** Holding the next button fast-forwards. */
class NextRepeatListener implements RepeatingImageView.RepeatListener {

    private final MainTabActivity activity;

    NextRepeatListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRepeat(View view, long duration, int repeatCount) {
        // repeatCount and duration pass through unchanged.
        activity.fastForward(repeatCount, duration);
    }
}
