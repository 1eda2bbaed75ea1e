package kx.music.equalizer.player.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemDragListener;

/** Edit mode: after a track is dragged to another row, the list's ids follow the new order. */
final class FolderTrackDragListener implements OnItemDragListener {

    private final FolderTrackRecyclerActivity activity;

    FolderTrackDragListener(FolderTrackRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
        // The start position is kept on the activity; this listener itself does not read it back.
        activity.dragStartPosition = pos;
    }

    @Override
    public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
        // Runs on every drag end, even when the row is dropped where it started.
        activity.updateQueueIds();
    }
}
