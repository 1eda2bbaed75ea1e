package kx.music.equalizer.player.ui;

import android.content.Intent;

import kx.music.equalizer.player.AlbumArtUtils;

/**
 * The bulk screen's own delete button: once the main screen's confirmation has deleted the
 * selected tracks, the main screen goes back from the bulk screen to its tab.
 */
final class DeleteConfirmClickListener implements AlbumArtUtils.DeleteCallback {

    private final TrackFolderBulkActivity activity;

    DeleteConfirmClickListener(TrackFolderBulkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTracksDeleted() {
        // setPackage keeps the gotoback broadcast inside this app, so only this app's receivers
        // take the main screen back to its tab.
        activity.sendBroadcast(new Intent("kx.music.equalizer.player.gotoback").setPackage(activity.getPackageName()));
    }
}
