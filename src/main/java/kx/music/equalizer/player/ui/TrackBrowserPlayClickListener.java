package kx.music.equalizer.player.ui;

import android.view.View;

/** Plays this list from the track whose menu was opened last. */
final class TrackBrowserPlayClickListener implements View.OnClickListener {

    private final TrackBrowserRecyclerActivity activity;

    TrackBrowserPlayClickListener(TrackBrowserRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A negative selectedPosition means no menu has been opened yet, and the button then does
        // nothing.
        if (activity.selectedPosition >= 0) {
            activity.openTrackList(true, activity.selectedPosition);
        }
    }
}
