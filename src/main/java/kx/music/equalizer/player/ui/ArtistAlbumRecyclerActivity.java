/*
 * Loads artists and their albums into one mixed row list on a background task. A tap on an album
 * row broadcasts GotoTrack with the artist and album ids. A long press on an artist row's child
 * view broadcasts GotoTrack with the artist id alone. The row menu loads the matching tracks at
 * once for TrackMenuHelper. Play state registration is borrowed from AlbumRecyclerActivity and
 * undone in onDestroy, and getAnimationMode reports the scroll state.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;

import kx.music.equalizer.player.R;
import kx.music.equalizer.player.adapter.ArtistAdapter;
import kx.music.equalizer.player.callback.AdapterCallback;
import kx.music.equalizer.player.model.ArtistGroup;
import kx.music.equalizer.player.model.MediaItem;
import kx.music.equalizer.player.util.MusicLibrary;
import kx.music.equalizer.player.util.TrackMenuHelper;
import kx.music.equalizer.player.view.EqualizerView;
import kx.music.equalizer.player.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

/**
 * The artists tab: every artist, opening to its albums. A tap on an artist opens or closes it, a
 * long press asks the main screen for the artist's songs, a tap on an album for that album's songs
 * by the artist (TrackBrowserRecyclerActivity with "artist", "album"); the menus play or queue them.
 */
public class ArtistAlbumRecyclerActivity extends Activity implements AdapterCallback {

    /** The equalizer of the playing artist's or album's row, moved by ArtistAdapter as rows are bound. */
    public static EqualizerView playingEqualizerView;

    /**
     * Holds ArtistGroup rows and MediaItem album rows mixed together; the handlers tell them apart
     * by type.
     */
    private final ArrayList<MultiItemEntity> rows = new ArrayList<>();
    private ArtistAdapter adapter;
    private View emptyLayout;
    int animationMode;

    private final BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.refreshPlayingState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.track_recycler_list_activity);
        emptyLayout = findViewById(R.id.rl_no_music);
        RecyclerView recyclerView = findViewById(R.id.track_recyclerview);
        recyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(this));
        adapter = new ArtistAdapter(this, rows, this);
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                animationMode = newState;
            }
        });
        adapter.setOnItemClickListener((a, view, position) -> {
            // Only album rows act on a plain tap; taps on other rows do nothing in this handler.
            if (rows.get(position) instanceof MediaItem) {
                MediaItem album = (MediaItem) rows.get(position);
                openTracks(String.valueOf(album.getArtistId()), String.valueOf(album.getId()));
            }
        });
        adapter.setOnItemChildLongClickListener((a, view, position) -> {
            // Casts without a check, so child long presses are expected only on artist rows. The
            // album argument is null, so only the artist extra is sent.
            openTracks(String.valueOf(((ArtistGroup) rows.get(position)).getId()), null);
            return true;
        });
        adapter.setOnItemChildClickListener((a, view, position) -> TrackMenuHelper.showGroupMenu(this, view,
                tracksOf(rows.get(position))));
        // Uses the shared registration, so this tab hears the same play state and track changes as
        // the albums tab.
        AlbumRecyclerActivity.registerPlayStateReceiver(this, playStateReceiver);
        new LoadArtistsTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(playStateReceiver);
    }

    @Override
    public int getAnimationMode() {
        return animationMode;
    }

    /**
     * An artist row loads with its id as the artist argument. Any other row is cast to MediaItem
     * and loads with both its album id and its artist id.
     */
    private ArrayList<kx.music.equalizer.player.model.Music> tracksOf(MultiItemEntity row) {
        if (row instanceof ArtistGroup) {
            return MusicLibrary.loadTracks(this, null, null, String.valueOf(((ArtistGroup) row).getId()), null, false);
        }
        MediaItem album = (MediaItem) row;
        return MusicLibrary.loadTracks(this, null, String.valueOf(album.getId()), String.valueOf(album.getArtistId()),
                null, false);
    }

    private void openTracks(String artist, String album) {
        Intent intent = new Intent("kx.music.equalizer.player.GotoTrack");
        intent.setPackage(getPackageName());
        intent.putExtra("artist", artist);
        // For an artist-wide list, the album extra is left out entirely rather than set to null.
        if (album != null) {
            intent.putExtra("album", album);
        }
        sendBroadcast(intent);
    }

    private final class LoadArtistsTask extends AsyncTask<Void, Void, ArrayList<MultiItemEntity>> {
        @Override
        protected ArrayList<MultiItemEntity> doInBackground(Void... voids) {
            // Runs off the main thread; the mixed rows are applied in onPostExecute on the UI
            // thread.
            return MusicLibrary.loadArtists(ArtistAlbumRecyclerActivity.this);
        }

        @Override
        protected void onPostExecute(ArrayList<MultiItemEntity> result) {
            // An empty result shows the no-music layout, and the adapter still receives the list.
            emptyLayout.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.replaceData(result);
        }
    }
}
