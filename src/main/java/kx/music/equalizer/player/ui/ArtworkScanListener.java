package kx.music.equalizer.player.ui;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import kx.music.equalizer.player.AlbumArtUtils;

/**
 * Once the downloaded picture is in the media store, it becomes the cover of the id that
 * InternetArtWorkActivity was opened for, the screens hear of it (as from ImageSelectActivity) and
 * the activity closes.
 */
class ArtworkScanListener implements MediaScannerConnection.OnScanCompletedListener {

    private final InternetArtWorkActivity activity;
    private final String imagePath;

    ArtworkScanListener(InternetArtWorkActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The path and uri the scanner reports are ignored; the cover is saved from imagePath for
        // whatever activity.id holds at this moment.
        AlbumArtUtils.saveCover(activity, imagePath, activity.id);
        Intent intent = new Intent("kx.music.equalizer.player.update.cover");
        intent.putExtra("changeSelectedId", activity.id);
        intent.putExtra("coverPath", imagePath);
        activity.sendBroadcast(intent);
        // The activity finishes only after a completed scan, so it stays open until the picture is
        // indexed.
        activity.finish();
    }
}
