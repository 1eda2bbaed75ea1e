package kx.music.equalizer.player.ui;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/** The menu button of a row of the queue opens its menu. */
final class NowPlayingItemChildClickListener implements BaseQuickAdapter.OnItemChildClickListener {

    private final NowPlayingRecyclerActivity activity;

    NowPlayingItemChildClickListener(NowPlayingRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Same popup as a long press on the row, for the track at this position in the queue.
        activity.showTrackPopup(activity, view, position);
    }
}
