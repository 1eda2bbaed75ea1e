/*
 * Lets the user pick tracks and add them to one playlist. newInstance stores the playlist id in
 * the arguments, onCreate reads it back, and initView binds the views, hands an empty list to a
 * BulkTrackAdapter and starts LoadTracksTask, which fills that same list off the main thread and
 * then shows either the list or the empty layout. Row clicks and the select-all row refresh the
 * checked count in the toolbar title, and the toolbar's menu button adds the checked tracks, sends
 * an UPDATE_PLAYLIST broadcast and closes the dialog.
 */
package app.equalizer.play;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musicplayer8.ui.view.SearchToolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.R;

import app.adapter.BulkTrackAdapter;
import repository.PlaylistRepository;
import store.PlaylistStore;
import app.menus.PlaylistDialogs;
import model.Song2;
import app.ui.base.BaseSelectFragment;
import app.util.ToastUtil;

/**
 * Full-screen picker listing the tracks from PlaylistRepository.queryTracks for playlistId.
 * Checked tracks are added to that playlist with PlaylistStore.addSongsToPlaylist.
 */
public class TrackAddDialog extends BaseSelectFragment {

    private SearchToolbar searchToolbar;
    private LinearLayout trackLayout;
    private LinearLayout emptyLayout;
    private RecyclerView trackList;
    private List<Song2> tracks;
    private BulkTrackAdapter adapter;
    /**
     * Stays -1 until onCreate reads it from the arguments set by newInstance.
     */
    private long playlistId = -1;
    private LinearLayout checkLayout;
    private CheckBox selectAllBox;

    /**
     * Holds the dialog only weakly so a slow query does not keep a closed dialog reachable; each
     * step re-reads the reference and stops once it has been cleared.
     */
    private static class LoadTracksTask extends AsyncTask<Void, Void, List<Song2>> {

        private WeakReference activityRef;

        public LoadTracksTask(TrackAddDialog activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        protected List<Song2> doInBackground(Void... voids) {
            // Runs on a worker thread; a null result, from a cleared dialog or a detached
            // activity, is shown as the empty layout if the dialog is still there.
            TrackAddDialog dialog = (TrackAddDialog) activityRef.get();
            if (dialog == null || dialog.getActivity() == null) {
                return null;
            } else {
                return PlaylistRepository.queryTracks(dialog.getActivity(), dialog.playlistId);
            }
        }

        @Override
        protected void onPostExecute(List<Song2> songs) {
            super.onPostExecute(songs);
            TrackAddDialog dialog = (TrackAddDialog) activityRef.get();
            if (dialog == null) {
                return;
            }
            // The layouts exist only after initView has bound them; without them the result is
            // dropped.
            if (dialog.trackLayout == null || dialog.emptyLayout == null) {
                return;
            }
            if (songs != null && songs.size() > 0) {
                // Have tracks
                dialog.trackLayout.setVisibility(View.VISIBLE);
                dialog.emptyLayout.setVisibility(View.GONE);
                if (dialog.tracks == null) {
                    dialog.tracks = new ArrayList<>();
                } else {
                    // The list is refilled in place rather than replaced, because the adapter was
                    // built around the instance initView created; notifyDataSetChanged then
                    // redraws from it. Example: a 12-track result leaves tracks holding exactly
                    // those 12 entries.
                    dialog.tracks.clear();
                }
                dialog.tracks.addAll(songs);
                if (dialog.adapter != null) {
                    dialog.adapter.notifyDataSetChanged();
                }
            } else {
                // No tracks
                dialog.trackLayout.setVisibility(View.GONE);
                dialog.emptyLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Example: with 3 of 10 rows checked the select-all box is unchecked and the title reads the
     * selected string followed by (3).
     */
    private void updateSelectionUi() {
        selectAllBox.setChecked(adapter.isAllChecked());
        searchToolbar.setTitle(getResources().getString(R.string.selected) + "(" + adapter.getCheckedTracks().size() + ")");
    }

    private void setupListeners() {
        setClickListeners(checkLayout);

        searchToolbar.setOnToolbarListener(new SearchToolbar.SearchToolbarListener() {
            @Override
            public void onMenu1Click(View view) {
                List<Song2> selectedTracks = adapter.getCheckedTracks();
                // An empty selection only shows a toast and leaves the dialog open.
                if (selectedTracks == null || selectedTracks.isEmpty()) {
                    ToastUtil.show(TrackAddDialog.this.getActivity(), R.string.no_musics);
                    return;
                }

                int rowsAdded = PlaylistStore.addSongsToPlaylist(getActivity(), PlaylistDialogs.toIdArray(selectedTracks), playlistId);
                // A positive row count gets the success message; zero or less gets the is_exist
                // message. Either way the playlist update is broadcast and the dialog closes.
                if (rowsAdded > 0) {
                    ToastUtil.show(TrackAddDialog.this.getActivity(), R.string.music_eq_mi_add_to_playlist);
                } else {
                    ToastUtil.show(TrackAddDialog.this.getActivity(), R.string.is_exist);
                }
                getActivity().sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                dismiss();
            }

            @Override
            public void onBackClick() {
                dismiss();
            }

        });

        adapter.setListener(new BulkTrackAdapter.BulkTrackListener() {
            @Override
            public void onItemClick(int position) {
                updateSelectionUi();
            }
        });
    }

    public static TrackAddDialog newInstance(long playlistId) {
        TrackAddDialog dialog = new TrackAddDialog();
        Bundle args = new Bundle();
        args.putLong("playlistId", playlistId);
        // The playlist id travels in the arguments under "playlistId", and onCreate reads it back.
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments playlistId keeps -1, and LoadTracksTask queries with that value.
        if (bundle != null) {
            playlistId = bundle.getLong("playlistId");
        }
    }

    @Override
    public void initView(View view) {
        searchToolbar = view.findViewById(R.id.toolbar);
        trackLayout = view.findViewById(R.id.trackLayout);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        trackList = view.findViewById(R.id.rv_track);
        checkLayout = view.findViewById(R.id.checkLayout);
        selectAllBox = view.findViewById(R.id.cb_selectAll);
        searchToolbar.setTitle(getResources().getString(R.string.selected) + "(0)");
        searchToolbar.setMenuBtn1(R.drawable.home_ic_ok);

        // tracks and adapter are created before the task starts, so onPostExecute finds an adapter
        // to notify and the same list to fill.
        tracks = new ArrayList<>();
        adapter = new BulkTrackAdapter(getActivity(), tracks);
        trackList.setAdapter(adapter);
        new LoadTracksTask(this).execute();
        setupListeners();
    }

    @Override
    public void onViewClick(View v, int id) {
        // Flips all rows between checked and unchecked, then refreshes the box and the title to
        // match.
        if (id == R.id.checkLayout) {
            adapter.toggleSelectAll();
            updateSelectionUi();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_track_add;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
