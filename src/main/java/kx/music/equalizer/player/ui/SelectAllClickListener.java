package kx.music.equalizer.player.ui;

import android.view.View;

/** The "select all" row of the bulk screen selects every track, or none when all are selected. */
final class SelectAllClickListener implements View.OnClickListener {

    private final TrackFolderBulkActivity activity;

    SelectAllClickListener(TrackFolderBulkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // toggleSelectAll decides from the current selection whether all or none end up selected.
        activity.toggleSelectAll();
    }
}
