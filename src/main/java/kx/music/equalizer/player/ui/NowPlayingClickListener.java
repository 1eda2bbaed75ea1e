/*
 * Reads trackIds and selectedPosition from the activity when the click happens, so it uses
 * whichever track's menu was opened most recently.
 */
package kx.music.equalizer.player.ui;

import android.view.View;

import kx.music.equalizer.player.MusicService;

/** Plays the queue from the track whose menu was opened last. */
final class NowPlayingClickListener implements View.OnClickListener {

    private final NowPlayingRecyclerActivity activity;

    NowPlayingClickListener(NowPlayingRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Does nothing if the service isn't running, no ids are loaded, or the position is outside
        // 0 to length-1; for example, position 5 with 5 ids is skipped.
        if (MusicService.instance != null && activity.trackIds != null && activity.selectedPosition >= 0
                && activity.selectedPosition < activity.trackIds.length) {
            MusicService.instance.open(activity.trackIds, activity.selectedPosition);
        }
    }
}
