/*
 * Full-screen picker that adds a given list of tracks to a playlist the user chooses. The tracks
 * are set before the dialog is shown. initView builds the toolbar and an empty playlist list, and
 * LoadPlaylistsTask then reads the playlists off the main thread and fills that list. Tapping a
 * playlist writes the track ids through PlaylistStore, while the toolbar's menu button opens a
 * second dialog that makes a new playlist from the same ids. Either path dismisses this dialog and
 * then calls the optional DismissCallback.
 */
package app.equalizer.play;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musicplayer8.ui.view.SearchToolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.adapter.PlaylistAdapter;
import app.menus.PlaylistDialogs;
import model.Playlist;
import model.Song2;
import store.PlaylistStore;
import app.ui.base.BaseSelectFragment;
import app.dialog.AddToPlaylistDialog.DialogDoneCallback;
import app.util.ToastUtil;
import kx.music.equalizer.player.R;

/**
 * Dialog for adding tracks to a playlist.
 */
public class AddToPlaylistDialog extends BaseSelectFragment {
    private SearchToolbar toolbar;
    private RecyclerView playlistView;
    private List<Playlist> playlists;
    private PlaylistAdapter adapter;
    private List<Song2> tracks;
    /**
     * Optional; it is called after a playlist choice or a created playlist closes the dialog, but
     * not after the back button.
     */
    private DismissCallback callback;

    /**
     * Tracks are passed by setter, not arguments, so they are lost if the fragment is recreated;
     * onCreate then dismisses it.
     */
    public static AddToPlaylistDialog newInstance(List<Song2> tracks) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        dialog.setTracks(tracks);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null or empty tracks leave nothing to add, so the dialog closes itself.
        if (tracks == null || tracks.isEmpty()) {
            dismiss();
        }
    }

    @Override
    public void initView(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        playlistView = view.findViewById(R.id.rv_playlist);

        // Guarded because tracks may be null here; in that case the title shows 0.
        int trackCount = tracks != null ? tracks.size() : 0;
        toolbar.setTitle(getResources().getString(R.string.add_tracks_to_list, String.valueOf(trackCount)));
        // Started here and stopped through stopGiftSwitch in onDestroy.
        toolbar.setupToolbarGift(getActivity());

        // Starts empty so the list can render at once; LoadPlaylistsTask later clears and refills
        // it and notifies the adapter.
        playlists = new ArrayList();
        adapter = new PlaylistAdapter(getActivity(), playlists);
        playlistView.setAdapter(adapter);

        new LoadPlaylistsTask(this).execute();
        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // toolbar is set only in initView, so it is still null if the view was never built.
        if (toolbar != null) {
            toolbar.stopGiftSwitch();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_add2playlist;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public AddToPlaylistDialog setCallback(DismissCallback cb) {
        callback = cb;
        return this;
    }

    public void setTracks(List<Song2> tracks) {
        this.tracks = tracks;
    }

    private void setupListeners() {
        toolbar.setOnToolbarListener(new SearchToolbar.SearchToolbarListener() {
            @Override
            public void onMenu1Click(View view) {
                DialogDoneCallback doneCallback = new DialogDoneCallback() {
                    @Override
                    public void onPlaylistCreated() {
                        AddToPlaylistDialog.this.dismiss();
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                };
                // The second dialog gets the same track ids; dismissing this dialog and calling
                // the callback wait for that dialog's onPlaylistCreated.
                app.dialog.AddToPlaylistDialog.createWithCallback(getActivity(), PlaylistDialogs.toIdArray(tracks), doneCallback).show();
            }

            @Override
            public void onBackClick() {
                AddToPlaylistDialog.this.dismiss();
            }
        });

        adapter.setOnPlaylistClickListener(new PlaylistAdapter.OnPlaylistClickListener() {
            @Override
            public void onPlaylistClick(int position) {
                // addCount is the number of songs the store reports as written; 0 means none were
                // added.
                int addCount = PlaylistStore.addSongsToPlaylist(getActivity(),
                        PlaylistDialogs.toIdArray(tracks),
                        playlists.get(position).getId());

                // UPDATE_PLAYLIST is broadcast only when something was actually added, so
                // listeners refresh only when the playlist changed.
                if (addCount > 0) {
                    ToastUtil.show(getActivity(), R.string.music_eq_mi_add_to_playlist);
                    getActivity().sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                } else {
                    ToastUtil.show(getActivity(), R.string.is_exist);
                }

                // Runs whatever the outcome, so the callback fires after both a successful add and
                // an add of nothing.
                dismiss();
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    public interface DismissCallback {
        void onDone();
    }

    /**
     * Holds the dialog only weakly, so a pending load does not keep a dismissed dialog in memory.
     */
    private static class LoadPlaylistsTask extends AsyncTask<Void, Void, List<Playlist>> {
        private WeakReference fragmentRef;

        public LoadPlaylistsTask(AddToPlaylistDialog fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        protected List<Playlist> doInBackground(Void... params) {
            AddToPlaylistDialog fragment = (AddToPlaylistDialog) fragmentRef.get();
            // Returns null when the dialog or its activity is gone; onPostExecute treats that the
            // same as an empty result.
            return (fragment == null || fragment.getActivity() == null) ? null : PlaylistStore.getPlaylists(fragment.getActivity());
        }

        @Override
        protected void onPostExecute(List<Playlist> result) {
            super.onPostExecute(result);
            AddToPlaylistDialog fragment = (AddToPlaylistDialog) fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // A null or empty result leaves the current list and adapter unchanged.
            if (result != null && result.size() > 0) {
                if (fragment.playlists == null) {
                    fragment.playlists = new ArrayList();
                } else {
                    fragment.playlists.clear();
                }

                fragment.playlists.addAll(result);
                if (fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
