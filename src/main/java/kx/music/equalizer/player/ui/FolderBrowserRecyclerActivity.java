/*
 * Loads the folders that hold music on a background task and shows an empty layout when none come
 * back. A tap broadcasts GotoFolderTrack with the folder's path so the main screen opens its song
 * list. The row menu loads that folder's tracks on the spot for TrackMenuHelper. Unlike the album
 * and artist tabs, this tab registers no play state receiver and reports no scroll state.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import kx.music.equalizer.player.R;
import kx.music.equalizer.player.adapter.FolderListAdapter;
import kx.music.equalizer.player.model.FolderItem;
import kx.music.equalizer.player.util.MusicLibrary;
import kx.music.equalizer.player.util.TrackMenuHelper;
import kx.music.equalizer.player.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

/**
 * The folders tab: every folder that holds music, with its path and track count; a tap asks the
 * main screen to show the folder's songs (FolderTrackRecyclerActivity with "folder"), the menu
 * plays or queues them.
 */
public class FolderBrowserRecyclerActivity extends Activity {

    /**
     * The click handlers read this list by position, so they rely on it matching the rows the
     * adapter shows.
     */
    private final ArrayList<FolderItem> folders = new ArrayList<>();
    private FolderListAdapter adapter;
    private View emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.track_recycler_list_activity);
        emptyLayout = findViewById(R.id.rl_no_music);
        RecyclerView recyclerView = findViewById(R.id.track_recyclerview);
        recyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(this));
        adapter = new FolderListAdapter(this, R.layout.item_recycler_media, folders);
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((a, view, position) -> {
            Intent intent = new Intent("kx.music.equalizer.player.GotoFolderTrack");
            // Limiting the broadcast to this package means other apps do not receive it.
            intent.setPackage(getPackageName());
            // Folders are identified by their path string rather than by a numeric id.
            intent.putExtra("folder", folders.get(position).getPath());
            sendBroadcast(intent);
        });
        // Tracks are loaded synchronously on the UI thread when the row's menu button is tapped,
        // using the folder's path.
        adapter.setOnItemChildClickListener((a, view, position) -> TrackMenuHelper.showGroupMenu(this, view,
                MusicLibrary.loadTracks(this, folders.get(position).getPath(), null, false)));
        new LoadFoldersTask().execute();
    }

    private final class LoadFoldersTask extends AsyncTask<Void, Void, ArrayList<FolderItem>> {
        @Override
        protected ArrayList<FolderItem> doInBackground(Void... voids) {
            // Runs off the main thread; onPostExecute then applies the result on the UI thread.
            return MusicLibrary.loadFolders(FolderBrowserRecyclerActivity.this);
        }

        @Override
        protected void onPostExecute(ArrayList<FolderItem> result) {
            // An empty result shows the no-music layout, and the adapter still receives the list.
            emptyLayout.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.replaceData(result);
        }
    }
}
