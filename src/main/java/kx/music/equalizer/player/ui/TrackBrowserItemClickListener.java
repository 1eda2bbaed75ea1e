/*
 * Starts playback of the shown list at the tapped row.
 */
package kx.music.equalizer.player.ui;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/** A tap on a track plays this list from it. */
final class TrackBrowserItemClickListener implements BaseQuickAdapter.OnItemClickListener {

    private final TrackBrowserRecyclerActivity activity;

    TrackBrowserItemClickListener(TrackBrowserRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter's position goes through unchanged; the shuffle header calls this same method
        // with false and -1 instead.
        activity.openTrackList(true, position);
    }
}
