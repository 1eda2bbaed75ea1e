/*
 * Loads the device's albums on a background task into a list adapter and shows an empty layout
 * when there are none. A tap becomes a GotoTrack broadcast carrying the album id. The row menu
 * loads that album's tracks on the spot and hands them to TrackMenuHelper. A receiver registered
 * in onCreate and removed in onDestroy refreshes the adapter's playing mark when the play state or
 * track changes. getAnimationMode reports the latest scroll state, and registerPlayStateReceiver
 * is shared with the artists tab.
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
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.adapter.AlbumAdapter;
import kx.music.equalizer.player.callback.AdapterCallback;
import kx.music.equalizer.player.model.MediaItem;
import kx.music.equalizer.player.util.MusicLibrary;
import kx.music.equalizer.player.util.TrackMenuHelper;
import kx.music.equalizer.player.view.EqualizerView;
import kx.music.equalizer.player.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

/**
 * The albums tab: every album with its artist and track count; a tap asks the main screen to show
 * the album's songs (TrackBrowserRecyclerActivity with "album"), the menu plays or queues them.
 */
public class AlbumRecyclerActivity extends Activity implements AdapterCallback {

    /** The equalizer of the playing album's row, moved by AlbumAdapter as rows are bound. */
    public static EqualizerView playingEqualizerView;

    /**
     * The click handlers read this list by position, so they rely on it matching the rows the
     * adapter shows.
     */
    private final ArrayList<MediaItem> albums = new ArrayList<>();
    private AlbumAdapter adapter;
    private View emptyLayout;
    /**
     * The latest RecyclerView scroll state, returned by getAnimationMode.
     */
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
        // Lets the hardware volume keys adjust music while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.track_recycler_list_activity);
        emptyLayout = findViewById(R.id.rl_no_music);
        RecyclerView recyclerView = findViewById(R.id.track_recyclerview);
        recyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(this));
        adapter = new AlbumAdapter(this, R.layout.item_recycler_media, albums, this);
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                animationMode = newState;
            }
        });
        adapter.setOnItemClickListener((a, view, position) -> {
            Intent intent = new Intent("kx.music.equalizer.player.GotoTrack");
            // Limiting the broadcast to this package means other apps do not receive it.
            intent.setPackage(getPackageName());
            // The id goes as a string extra; the main screen copies the extras onto the list it
            // opens.
            intent.putExtra("album", String.valueOf(albums.get(position).getId()));
            sendBroadcast(intent);
        });
        // The tracks are loaded synchronously on the UI thread when the row's menu button is
        // tapped.
        adapter.setOnItemChildClickListener((a, view, position) -> TrackMenuHelper.showGroupMenu(this, view,
                MusicLibrary.loadTracks(this, null, String.valueOf(albums.get(position).getId()), null, null, false)));
        // Registered after the adapter exists, because the receiver calls
        // adapter.refreshPlayingState.
        registerPlayStateReceiver(this, playStateReceiver);
        new LoadAlbumsTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it, the receiver would outlive the
        // activity.
        unregisterReceiver(playStateReceiver);
    }

    @Override
    public int getAnimationMode() {
        return animationMode;
    }

    /** Hears the service's track and play state changes, which move the playing mark. */
    static void registerPlayStateReceiver(Activity activity, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicService.PLAYSTATE_CHANGED);
        filter.addAction(MusicService.META_CHANGED);
        // From API 33 the receiver is registered as not exported, so other apps cannot send
        // broadcasts to it.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    private final class LoadAlbumsTask extends AsyncTask<Void, Void, ArrayList<MediaItem>> {
        @Override
        protected ArrayList<MediaItem> doInBackground(Void... voids) {
            // Runs off the main thread; onPostExecute then applies the result on the UI thread.
            return MusicLibrary.loadAlbums(AlbumRecyclerActivity.this);
        }

        @Override
        protected void onPostExecute(ArrayList<MediaItem> result) {
            // An empty result shows the no-music layout, and the adapter still receives the list.
            emptyLayout.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.replaceData(result);
        }
    }
}
