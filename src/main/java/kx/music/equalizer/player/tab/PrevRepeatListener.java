/*
 * Forwards each repeat of a held previous button to the activity's rewind, with the repeat count
 * and how long it has been held.
 */
package kx.music.equalizer.player.tab;

import android.view.View;

import kx.music.equalizer.player.view.RepeatingImageView;

/** Holding the previous button rewinds. */
class PrevRepeatListener implements RepeatingImageView.RepeatListener {

    private final MainTabActivity activity;

    PrevRepeatListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRepeat(View view, long duration, int repeatCount) {
        activity.rewind(repeatCount, duration);
    }
}
