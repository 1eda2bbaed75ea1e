package kx.music.equalizer.player.ui;

import kx.music.equalizer.player.AlbumArtUtils;
import kx.music.equalizer.player.util.ActivityNavigator;

/** The selected tracks of a bulk screen opened on its own (type 1) are deleted: the screen closes. */
final class FolderDeleteCallback implements AlbumArtUtils.DeleteCallback {

    private final TrackFolderBulkActivity activity;

    FolderDeleteCallback(TrackFolderBulkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTracksDeleted() {
        // Opened on its own, the screen leaves through ActivityNavigator rather than the gotoback
        // broadcast the hosted screens send.
        ActivityNavigator.navigateBack(activity);
    }
}
