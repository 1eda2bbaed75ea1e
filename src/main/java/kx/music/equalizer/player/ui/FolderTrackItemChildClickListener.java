/*
 * Passes clicks on child views of the folder list's rows to the activity's showItemMenu, the same
 * call a long press makes.
 */
package kx.music.equalizer.player.ui;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/** The menu button of a track row opens its menu. */
final class FolderTrackItemChildClickListener implements BaseQuickAdapter.OnItemChildClickListener {

    private final FolderTrackRecyclerActivity activity;

    FolderTrackItemChildClickListener(FolderTrackRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The activity goes in as the context argument; the clicked child view and the row
        // position are passed on unchanged.
        activity.showItemMenu(activity, view, position);
    }
}
