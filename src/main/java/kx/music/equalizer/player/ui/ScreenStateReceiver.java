package kx.music.equalizer.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kx.music.equalizer.player.MusicService;

/**
 * LockScreenActivity's receiver: closes it on "exitlockscreen", keeps the play button, clock and
 * track in step, and notes when the screen goes off (onResume reloads once it is on again).
 */
final class ScreenStateReceiver extends BroadcastReceiver {

    private final LockScreenActivity activity;

    ScreenStateReceiver(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("kx.music.equalizer.player.exitlockscreen".equals(action)) {
            activity.finish();
        } else if ("kx.music.equalizer.player.updateLockScreenButton".equals(action)) {
            activity.updatePlayButton();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // Only the off state is noted here; screen on does not set screenOn back.
            activity.screenOn = false;
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            activity.updatePlayButton();
        } else if (Intent.ACTION_TIME_TICK.equals(action)) {
            // TIME_TICK arrives once a minute, and only to receivers registered in code.
            activity.refreshClock();
        } else if (MusicService.META_CHANGED.equals(action)) {
            activity.refreshSongInfo();
            activity.updatePlayButton();
            // A new track also changes the background, so its refresh is scheduled.
            activity.scheduleBackgroundRefresh();
        }
    }
}
