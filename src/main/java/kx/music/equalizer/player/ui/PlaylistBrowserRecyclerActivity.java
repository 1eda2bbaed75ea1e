/*
 * Loads the playlist rows on a background thread with LoadPlaylistsTask and swaps them into a
 * PlaylistAdapter on a RecyclerView. The adapter shares the playlists list and reads the scroll
 * state through AdapterCallback, and a scroll listener records that state. A receiver registered
 * in onCreate and removed in onDestroy reloads the rows whenever songs are added to or removed
 * from a playlist.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import kx.music.equalizer.player.R;
import kx.music.equalizer.player.adapter.PlaylistAdapter;
import kx.music.equalizer.player.callback.AdapterCallback;
import kx.music.equalizer.player.model.PlaylistItem;
import kx.music.equalizer.player.util.MusicLibrary;
import kx.music.equalizer.player.util.TrackMenuHelper;
import kx.music.equalizer.player.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

/**
 * The playlists tab: recently added, the favourites and the user's playlists with their track
 * counts; a tap asks the main screen to show the list's songs (TrackBrowserRecyclerActivity with
 * "playlist"), the menu plays or queues them. A change to a playlist reads the rows again.
 */
public class PlaylistBrowserRecyclerActivity extends Activity implements AdapterCallback {

    /**
     * Given to the adapter at construction; the click handlers index into it by adapter position.
     */
    private final ArrayList<PlaylistItem> playlists = new ArrayList<>();
    private PlaylistAdapter adapter;
    /**
     * Holds the latest scroll state, which the adapter reads through getAnimationMode; it is 0
     * while the list is at rest.
     */
    int animationMode;

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new LoadPlaylistsTask().execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hardware volume keys change the music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.track_recycler_list_activity);
        RecyclerView recyclerView = findViewById(R.id.track_recyclerview);
        recyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(this));
        adapter = new PlaylistAdapter(this, R.layout.item_recycler_media, playlists, this);
        // Each row scales in as it is first bound.
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                animationMode = newState;
            }
        });
        // Only the playlist id is sent, and setPackage keeps the broadcast within this app.
        adapter.setOnItemClickListener((a, view, position) -> {
            Intent intent = new Intent("kx.music.equalizer.player.GotoTrack");
            intent.setPackage(getPackageName());
            intent.putExtra("playlist", playlists.get(position).getId());
            sendBroadcast(intent);
        });
        // The track list for the menu is read on the main thread at tap time, so it reflects the
        // playlist's current songs.
        adapter.setOnItemChildClickListener((a, view, position) -> TrackMenuHelper.showGroupMenu(this, view,
                MusicLibrary.loadTracks(this, playlists.get(position).getId(), null, null, null, false)));
        IntentFilter filter = new IntentFilter();
        filter.addAction("kx.music.equalizer.player.playlist_addsongs");
        filter.addAction("kx.music.equalizer.player.playlist_removesongs");
        // From API 33, runtime receivers declare whether they are exported; NOT_EXPORTED keeps out
        // broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(playlistReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(playlistReceiver, filter);
        }
        // This is the first load, and the list stays empty until the task returns.
        new LoadPlaylistsTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it, the receiver would still hold this
        // activity after it is destroyed.
        unregisterReceiver(playlistReceiver);
    }

    @Override
    public int getAnimationMode() {
        return animationMode;
    }

    private final class LoadPlaylistsTask extends AsyncTask<Void, Void, ArrayList<PlaylistItem>> {
        @Override
        protected ArrayList<PlaylistItem> doInBackground(Void... voids) {
            return MusicLibrary.loadPlaylists(PlaylistBrowserRecyclerActivity.this);
        }

        @Override
        protected void onPostExecute(ArrayList<PlaylistItem> result) {
            // Runs on the main thread, so the adapter's data is only ever changed there.
            adapter.replaceData(result);
        }
    }
}
