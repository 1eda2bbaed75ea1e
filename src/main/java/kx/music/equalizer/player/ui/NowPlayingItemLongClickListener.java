package kx.music.equalizer.player.ui;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/** A long press on a row of the queue opens its menu. */
final class NowPlayingItemLongClickListener implements BaseQuickAdapter.OnItemLongClickListener {

    private final NowPlayingRecyclerActivity activity;

    NowPlayingItemLongClickListener(NowPlayingRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        activity.showTrackPopup(activity, view, position);
        // true consumes the long press, so the row's tap does not also start playback.
        return true;
    }
}
