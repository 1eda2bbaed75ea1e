package kx.music.equalizer.player.ui;

import android.view.View;

/** The "shuffle all" header: plays this list in shuffle mode from a random track. */
final class TrackBrowserShuffleClickListener implements View.OnClickListener {

    private final TrackBrowserRecyclerActivity activity;

    TrackBrowserShuffleClickListener(TrackBrowserRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // false with -1 gives no start row, so the list plays shuffled.
        activity.openTrackList(false, -1);
    }
}
