/*
 * Sends long presses on the folder list's rows to the same showItemMenu call that the row's menu
 * button uses.
 */
package kx.music.equalizer.player.ui;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/** A long press on a track opens its menu. */
final class FolderTrackItemLongClickListener implements BaseQuickAdapter.OnItemLongClickListener {

    private final FolderTrackRecyclerActivity activity;

    FolderTrackItemLongClickListener(FolderTrackRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        activity.showItemMenu(activity, view, position);
        // Returning true marks the long press as consumed, so the adapter does not also treat it
        // as a tap.
        return true;
    }
}
