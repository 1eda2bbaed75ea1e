package kx.music.equalizer.player.tab;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The main screen's UI-thread messages: the progress refresh, quitting, and the cover backdrop. */
class UiHandler extends Handler {

    private final MainTabActivity activity;

    UiHandler(MainTabActivity activity) {
        // Tied to the main looper, so messages run on the UI thread whatever thread sends them.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MainTabActivity.REFRESH:
                // Each refresh schedules the next, which keeps the loop going.
                activity.scheduleProgressRefresh(activity.refreshProgress());
                break;
            case MainTabActivity.QUIT:
                // The playback service could not be bound.
                activity.finish();
                break;
            case MainTabActivity.UPDATE_COVER_ON_UI:
                // msg.obj must be a Bitmap; the image view is only touched here on the UI thread.
                activity.mArtwork.setImageBitmap((Bitmap) msg.obj);
                break;
            default:
                break;
        }
    }
}
