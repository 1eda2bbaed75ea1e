package kx.music.equalizer.player.ui;

import android.view.View;

/** The "shuffle all" header: plays the folder in shuffle mode from a random track. */
final class FolderTrackHeaderClickListener implements View.OnClickListener {

    private final FolderTrackRecyclerActivity activity;

    FolderTrackHeaderClickListener(FolderTrackRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // -1 is passed because no row was tapped; the start track is left to shuffle.
        activity.playFolder(true, -1);
    }
}
