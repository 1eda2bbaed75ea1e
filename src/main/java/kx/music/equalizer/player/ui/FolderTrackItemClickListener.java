/*
 * Passes row taps of the folder list to the activity's playFolder and keeps no state besides the
 * activity.
 */
package kx.music.equalizer.player.ui;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/** A tap on a track plays the folder from it. */
final class FolderTrackItemClickListener implements BaseQuickAdapter.OnItemClickListener {

    private final FolderTrackRecyclerActivity activity;

    FolderTrackItemClickListener(FolderTrackRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // false leaves shuffle off, and the tapped row's position picks the first track, where the
        // header passes true and -1.
        activity.playFolder(false, position);
    }
}
