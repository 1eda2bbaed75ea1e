package com.fenvaro.video.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvaro.video.ui.widget.player.PlayerManager;

/**
 * For the floating window: the screen going off pauses it; the window's close button
 * ({@link VideoPlayActivity#floatingCloseAction}) saves the progress, closes it and ends playback.
 */
class FloatingCloseReceiver extends BroadcastReceiver {

    private final VideoPlayActivity activity;

    FloatingCloseReceiver(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PlayerManager player = PlayerManager.get(context);
        // Screen off only pauses, and the receiver stays registered.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            player.pause();
            return;
        }
        // Any other action is taken as the close button. The progress is saved before release,
        // while the position can still be read.
        activity.savePlayProgress(player.getCurrentPosition());
        player.setWindowMode(false);
        player.release();
        player.setFloatingEnabled(false);
        // Unregisters on the application context, so the receiver must have been registered there;
        // another context throws IllegalArgumentException.
        context.getApplicationContext().unregisterReceiver(this);
    }
}
