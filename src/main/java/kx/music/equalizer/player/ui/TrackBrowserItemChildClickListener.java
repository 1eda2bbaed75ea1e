/*
 * Sends a tap on a row's child view to the activity's track menu, along with the tapped view and
 * the adapter position.
 */
package kx.music.equalizer.player.ui;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/** The menu button of a track row opens its menu. */
final class TrackBrowserItemChildClickListener implements BaseQuickAdapter.OnItemChildClickListener {

    private final TrackBrowserRecyclerActivity activity;

    TrackBrowserItemChildClickListener(TrackBrowserRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The activity is passed twice: as the receiver and as the menu's first argument.
        activity.showTrackMenu(activity, view, position);
    }
}
