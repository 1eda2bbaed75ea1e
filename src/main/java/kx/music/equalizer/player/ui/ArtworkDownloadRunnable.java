package kx.music.equalizer.player.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

import kx.music.equalizer.player.util.Logger;

/**
 * Downloads the chosen picture off the main thread and hands it to InternetArtWorkActivity.saveBitmap,
 * or tells the activity that it failed.
 */
class ArtworkDownloadRunnable implements Runnable {

    private final InternetArtWorkActivity activity;
    private final String url;

    ArtworkDownloadRunnable(InternetArtWorkActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        // The stream is closed on every path, whether decoding succeeds, returns null or throws.
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream gives null for data it cannot read as an image; that case falls through
            // to onDownloadFailed, as an exception does.
            if (bitmap != null) {
                activity.saveBitmap(bitmap);
                return;
            }
        } catch (Exception e) {
            Logger.logError("InternetArtWorkActivity", "download " + url + ": " + e.getMessage());
        }
        activity.onDownloadFailed();
    }
}
