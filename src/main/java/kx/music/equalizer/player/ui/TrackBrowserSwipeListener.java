package kx.music.equalizer.player.ui;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemSwipeListener;

/** The swipe listener of the list; swiping is not turned on for this screen, so it has nothing to do. */
final class TrackBrowserSwipeListener implements OnItemSwipeListener {

    private final TrackBrowserRecyclerActivity activity;

    TrackBrowserSwipeListener(TrackBrowserRecyclerActivity activity) {
        this.activity = activity;
    }

    /**
     * OnItemSwipeListener needs all four callbacks; they stay empty while swiping is off for this
     * list.
     */
    @Override
    public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {
    }

    @Override
    public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
    }

    @Override
    public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                  boolean isCurrentlyActive) {
    }
}
