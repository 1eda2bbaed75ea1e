/*
 * Only a finished swipe acts; the start, clear and moving callbacks are empty, so those events
 * change nothing.
 */
package kx.music.equalizer.player.ui;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemSwipeListener;

import kx.music.equalizer.player.MusicService;

/** A row swiped away leaves the service's queue too; the ids follow. */
final class NowPlayingSwipeListener implements OnItemSwipeListener {

    private final NowPlayingRecyclerActivity activity;

    NowPlayingSwipeListener(NowPlayingRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {
    }

    @Override
    public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
        // With no running service the queue stays as it is, but the ids are still rebuilt below.
        if (MusicService.instance != null) {
            // The queue removes the item by the swiped row's adapter position, so this relies on
            // the list's order matching the queue's order.
            MusicService.instance.removeQueueItem(pos);
        }
        activity.rebuildTrackIds();
    }

    @Override
    public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                  boolean isCurrentlyActive) {
    }
}
