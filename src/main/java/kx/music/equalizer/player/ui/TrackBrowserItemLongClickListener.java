/*
 * Opens the same track menu on a long press that the row's menu button opens on a tap.
 */
package kx.music.equalizer.player.ui;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/** A long press on a track opens its menu. */
final class TrackBrowserItemLongClickListener implements BaseQuickAdapter.OnItemLongClickListener {

    private final TrackBrowserRecyclerActivity activity;

    TrackBrowserItemLongClickListener(TrackBrowserRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        activity.showTrackMenu(activity, view, position);
        // Returning true marks the long press as handled, so no ordinary click follows it.
        return true;
    }
}
