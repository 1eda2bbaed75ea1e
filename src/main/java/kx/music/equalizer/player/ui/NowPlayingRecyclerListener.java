package kx.music.equalizer.player.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sets the adapter's animation mode from the scroll state: rows animate as they come into view
 * while the list moves, and only the first time while it rests (state 0).
 */
final class NowPlayingRecyclerListener extends RecyclerView.OnScrollListener {

    private final NowPlayingRecyclerActivity activity;

    NowPlayingRecyclerListener(NowPlayingRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Raw RecyclerView scroll state, 0 idle, 1 dragging, 2 settling; the adapter reads
        // listMode to pick its animation.
        activity.listMode = newState;
    }
}
