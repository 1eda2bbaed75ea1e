/*
 * Sets and clears the player screen's service field as the bind connects and drops.
 */
package com.fenvaro.video.ui.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenvaro.video.service.VideoPlayBackgroundService;

/** Hands the player screen its background service once bound. */
class PlaybackServiceConnection implements ServiceConnection {

    private final VideoPlayActivity activity;

    PlaybackServiceConnection(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds because the service's onBind returns a LocalBinder.
        activity.playbackService = ((VideoPlayBackgroundService.LocalBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clears the field when the connection is lost, so code using it must expect null.
        activity.playbackService = null;
    }
}
