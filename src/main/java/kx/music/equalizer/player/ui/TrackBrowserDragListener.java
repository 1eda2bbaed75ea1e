package kx.music.equalizer.player.ui;

import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemDragListener;

/**
 * Edit mode: a track dragged to another row of a MediaStore playlist moves there in the playlist
 * too; the list's ids follow the new order.
 */
final class TrackBrowserDragListener implements OnItemDragListener {

    private final TrackBrowserRecyclerActivity activity;

    TrackBrowserDragListener(TrackBrowserRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
        // Kept so that onItemDragEnd knows which row the drag started from.
        activity.dragStartPosition = pos;
    }

    @Override
    public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
        // Only numeric ids are MediaStore playlists; a drop back on the start row writes no move.
        if (activity.playlistId != null && activity.playlistId.matches("\\d+") && pos != activity.dragStartPosition) {
            MediaStore.Audio.Playlists.Members.moveItem(activity.getContentResolver(),
                    Long.parseLong(activity.playlistId), activity.dragStartPosition, pos);
        }
        // Runs after every drag, so the ids follow the order shown even when nothing was written.
        activity.refreshTrackIds();
    }
}
