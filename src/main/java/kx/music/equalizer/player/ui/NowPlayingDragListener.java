/*
 * Saves the start row on the activity when a drag begins and pairs it with the drop row when the
 * drag ends, so the service's queue moves the same item.
 */
package kx.music.equalizer.player.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemDragListener;

import kx.music.equalizer.player.MusicService;

/** A track dragged to another row moves there in the service's queue too; the ids follow the new order. */
final class NowPlayingDragListener implements OnItemDragListener {

    private final NowPlayingRecyclerActivity activity;

    NowPlayingDragListener(NowPlayingRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
        activity.dragStartPosition = pos;
    }

    @Override
    public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
        // Dropping a track back on its start row, or having no running service, sends no move; a
        // drag from 2 to 5 moves queue item 2 to index 5.
        if (MusicService.instance != null && pos != activity.dragStartPosition) {
            MusicService.instance.moveQueueItem(activity.dragStartPosition, pos);
        }
        // Runs whether or not the move was sent, so the ids are rebuilt after every drag.
        activity.rebuildTrackIds();
    }
}
