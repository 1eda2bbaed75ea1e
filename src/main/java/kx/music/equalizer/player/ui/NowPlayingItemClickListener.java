package kx.music.equalizer.player.ui;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import kx.music.equalizer.player.MusicService;

/** A tap on a row of the queue plays the queue from that track. */
final class NowPlayingItemClickListener implements BaseQuickAdapter.OnItemClickListener {

    private final NowPlayingRecyclerActivity activity;

    NowPlayingItemClickListener(NowPlayingRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Nothing plays without the service or when position is past the end of trackIds; the
        // service receives the whole id array.
        if (MusicService.instance != null && position < activity.trackIds.length) {
            MusicService.instance.open(activity.trackIds, position);
        }
    }
}
