package kx.music.equalizer.player.ui;

import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import kx.music.equalizer.player.AlbumArtUtils;
import kx.music.equalizer.player.model.SearchResult;

/**
 * A tap on a result: a track plays, an artist or an album opens its songs on their own screen
 * (TrackBrowserRecyclerActivity in search mode, which plays them as that artist's or album's list).
 */
final class QueryItemClickListener implements BaseQuickAdapter.OnItemClickListener {

    private final QueryBrowserRecyclerActivity activity;

    QueryItemClickListener(QueryBrowserRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes activity.searchResults, so the adapter's rows must stay in step with
        // that list.
        SearchResult result = activity.searchResults.get(position);
        // Type 0 is a track, 1 an artist, and any other type is treated as an album.
        if (result.getType() == 0) {
            AlbumArtUtils.enqueueTracks(activity, new long[]{result.getTrack().getId()}, true);
            return;
        }
        Intent intent = new Intent(activity, TrackBrowserRecyclerActivity.class);
        intent.putExtra("isFromSearch", true);
        if (result.getType() == 1) {
            // Ids go as strings because the track screen reads them with getStringExtra and
            // Long.parseLong.
            intent.putExtra("artist", String.valueOf(result.getArtist().getId()));
        } else {
            intent.putExtra("album", String.valueOf(result.getAlbum().getId()));
        }
        activity.startActivity(intent);
    }
}
