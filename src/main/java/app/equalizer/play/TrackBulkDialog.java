/*
 * Offers bulk actions on a caller-supplied track list: add to the play queue, add to a playlist,
 * remove from the source playlist or delete. newInstance passes the list, the pre-selected track
 * id, the source playlist id and a mode through setTrackData, onCreate asks to close the dialog
 * when the list is empty, and initView builds the adapter, decides whether the remove button shows
 * and pre-checks the selected track. Each selection change goes through updateSelectionUi, which
 * rewrites the title and enables the action buttons only while something is checked. Queue and
 * remove close the dialog at once; add-to-playlist and delete close it from their callbacks.
 */
package app.equalizer.play;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musicplayer8.ui.view.SearchToolbar;

import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.R;

import app.adapter.BulkTrackAdapter;
import store.PlaylistStore;
import app.menus.PlaylistDialogs;
import model.Song2;
import app.playback.control.PlaybackController;
import app.ui.base.BaseSelectFragment;
import app.util.DrawableTinter;
import app.util.ToastUtil;

/**
 * Multi-select dialog for bulk actions on a list of tracks.
 */
public class TrackBulkDialog extends BaseSelectFragment {

    private SearchToolbar searchToolbar;
    private LinearLayout trackLayout;
    private LinearLayout emptyLayout;
    private RecyclerView trackList;
    /**
     * Set through setTrackData rather than arguments. If nothing is supplied, this empty default
     * makes onCreate close the dialog.
     */
    private List<Song2> tracks = new ArrayList<>();
    private BulkTrackAdapter adapter;
    private long selectedTrackId = -1;
    /**
     * sourceMode and sourcePlaylistId together decide in initView whether the remove button is
     * shown; sourcePlaylistId is also the playlist the remove action edits.
     */
    private long sourcePlaylistId = -1;
    private int sourceMode = 0;
    private LinearLayout checkLayout;
    private CheckBox selectAllBox;
    private TextView addQueueButton;
    private TextView addPlaylistButton;
    private TextView removeButton;
    private TextView deleteButton;

    /**
     * Example: with nothing checked all four buttons are disabled and drawn in transWhite;
     * checking one row enables all four in white. The remove button is updated even when initView
     * has hidden it.
     */
    private void updateSelectionUi() {
        selectAllBox.setChecked(adapter.isAllChecked());
        searchToolbar.setTitle(getResources().getString(R.string.selected) + "(" + adapter.getCheckedTracks().size() + ")");
        boolean hasSelection = !adapter.getCheckedTracks().isEmpty();
        setButtonEnabled(addQueueButton, hasSelection);
        setButtonEnabled(addPlaylistButton, hasSelection);
        setButtonEnabled(removeButton, hasSelection);
        setButtonEnabled(deleteButton, hasSelection);
    }

    private void refreshContent() {
        if (tracks != null && tracks.size() > 0) {
            trackLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // The selected track is the only one pre-checked, and its adapter index is handed to
            // the list.
            adapter.checkOnly(selectedTrackId);
            updateSelectionUi();
            int trackIndex = adapter.indexOfTrackId(selectedTrackId);
            trackList.scrollToPosition(trackIndex);
        } else {
            // No tracks so make sure we are showing the emptyLayout
            trackLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupListeners() {
        setClickListeners(checkLayout, addQueueButton, addPlaylistButton, removeButton, deleteButton);

        searchToolbar.setOnToolbarListener(new SearchToolbar.SearchToolbarListener() {
            @Override
            public void onBackClick() {
                TrackBulkDialog.this.dismiss();
            }

        });

        adapter.setListener(new BulkTrackAdapter.BulkTrackListener() {
            @Override
            public void onItemClick(int position) {
                updateSelectionUi();
            }
        });
    }

    /**
     * The data goes through setTrackData on the new instance, not through arguments, so it lives
     * only on this object.
     */
    public static TrackBulkDialog newInstance(List<Song2> tracks, long selectedTrackId, long sourcePlaylistId, int sourceMode) {
        TrackBulkDialog dialog = new TrackBulkDialog();
        dialog.setTrackData(tracks, selectedTrackId, sourcePlaylistId, sourceMode);
        return dialog;
    }

    /**
     * The enabled state is always set, but color and tint are applied only when getActivity() is non-null.
     * Index 1 of getCompoundDrawables is the top drawable, which is tinted to match the text, and
     * the other three sides are cleared.
     */
    private void setButtonEnabled(TextView button, boolean hasContent) {
        button.setEnabled(hasContent);
        if (getActivity() != null) {
            int textColor = hasContent ? ContextCompat.getColor(getActivity(), R.color.white)
                    : ContextCompat.getColor(getActivity(), R.color.transWhite);
            button.setTextColor(textColor);
            button.setCompoundDrawables(null, DrawableTinter.tint(button.getCompoundDrawables()[1], textColor), null, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty list asks to close the dialog straight away.
        if (tracks == null || tracks.isEmpty()) dismiss();
    }

    @Override
    public void initView(View view) {
        searchToolbar = view.findViewById(R.id.toolbar);
        trackLayout = view.findViewById(R.id.trackLayout);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        trackList = view.findViewById(R.id.rv_track);
        checkLayout = view.findViewById(R.id.checkLayout);
        selectAllBox = view.findViewById(R.id.cb_selectAll);
        addQueueButton = view.findViewById(R.id.btn_add_queue);
        addPlaylistButton = view.findViewById(R.id.btn_add_playlist);
        removeButton = view.findViewById(R.id.btn_remove);
        deleteButton = view.findViewById(R.id.btn_delete);

        searchToolbar.setTitle(getResources().getString(R.string.selected) + "(0)");
        searchToolbar.setupToolbarGift(getActivity());

        // Remove is offered only for mode 1 with a source playlist id other than the two listed
        // values. Example: mode 1 with id 42 shows it; mode 1 with -10000001, or mode 0 with any
        // id, hides it.
        if (sourceMode == 1 &&
                sourcePlaylistId != -10000001L &&
                sourcePlaylistId != -10000002L) {
            removeButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.GONE);
        }

        // The adapter works on the list given to setTrackData; refreshContent needs it, so it runs
        // after setAdapter, and setupListeners follows so item clicks reach updateSelectionUi.
        adapter = new BulkTrackAdapter(getActivity(), tracks);
        trackList.setAdapter(adapter);
        refreshContent();
        setupListeners();
    }

    @Override
    public void onViewClick(View v, int id) {
        if (id == R.id.checkLayout) {
            adapter.toggleSelectAll();
            updateSelectionUi();
        } else if (id == R.id.btn_add_queue) {
            // Queues every checked track, confirms with a toast and closes at once.
            PlaybackController.enqueueAll(adapter.getCheckedTracks());
            ToastUtil.show(getActivity(), R.string.add_to_queue);
            dismiss();
        } else if (id == R.id.btn_add_playlist) {
            // Opens the playlist picker as a child of this dialog; this dialog closes only when
            // the picker reports onDone.
            AddToPlaylistDialog.newInstance(adapter.getCheckedTracks())
                    .setCallback(new AddToPlaylistDialog.DismissCallback() {
                        @Override
                        public void onDone() {
                            TrackBulkDialog.this.dismiss();
                        }
                    })
                    .show(getChildFragmentManager(), "Add2PlaylistDialogFragment");
        } else if (id == R.id.btn_remove) {
            // Removes the checked ids from sourcePlaylistId; the toast and UPDATE_PLAYLIST
            // broadcast follow only when at least one row was removed, but the dialog closes
            // either way.
            int rowsRemoved = PlaylistStore.removeTracks(getActivity(), PlaylistDialogs.toIdArray(adapter.getCheckedTracks()), sourcePlaylistId);
            if (rowsRemoved > 0) {
                ToastUtil.show(getActivity(), R.string.remove_success);
                getActivity().sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
            }
            dismiss();
        } else if (id == R.id.btn_delete) {
            // Deletion waits for the user's confirmation; the dialog closes whatever the outcome,
            // and an IllegalStateException from dismiss is printed rather than thrown out of the
            // callback.
            PlaylistDialogs.confirmDeleteSongs(getActivity(), adapter.getCheckedTracks(), new PlaylistDialogs.DeleteCallback() {
                @Override
                public void onResult(boolean success) {
                    try {
                        TrackBulkDialog.this.dismiss();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Keeps the caller's list reference as it is and hands it to the adapter in initView; it must
     * run before onCreate, whose emptiness check reads it.
     */
    public void setTrackData(List<Song2> tracks, long selectedTrackId, long sourcePlaylistId, int sourceMode) {
        this.tracks = tracks;
        this.selectedTrackId = selectedTrackId;
        this.sourcePlaylistId = sourcePlaylistId;
        this.sourceMode = sourceMode;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_track_bulk;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
