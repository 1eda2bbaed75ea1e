/*
 * Turns each event that a cover sends through the player into an action on the player screen. It
 * changes the screen's fields directly: the open panel fragments, the lock flag and the
 * orientation helper. Unknown events do nothing.
 */
package com.fenvaro.video.ui.activity;

import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.fenvaro.video.ui.widget.player.panel.InfoFragment;
import com.fenvaro.video.ui.widget.player.panel.PlaylistFragment;
import com.fenvaro.video.ui.widget.player.panel.SettingsFragment;

import kx.music.equalizer.player.R;
import kx.music.equalizer.player.lrc.SharedPrefsUtil;
import shared.media.player.event.PlayerEventListener;
import vendor.core.app.runtime.ToastHelper;

/** The player screen's answer to its covers' buttons. */
class PlayerEventHandler implements PlayerEventListener {

    private final VideoPlayActivity activity;

    PlayerEventHandler(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerEvent(int event) {
        switch (event) {
            case EVENT_BACK:
                activity.onBackPressed();
                break;
            case EVENT_NEXT:
                activity.switchTrack(true);
                break;
            case EVENT_PREVIOUS:
                activity.switchTrack(false);
                break;
            case EVENT_SHOW_PLAYLIST:
                // Each request shows a new fragment and stores it in the activity, replacing any
                // earlier reference.
                activity.playlistFragment = new PlaylistFragment();
                activity.playlistFragment.show(activity.getSupportFragmentManager(), "playlist");
                break;
            case EVENT_SHOW_SETTINGS:
                activity.settingsFragment = new SettingsFragment();
                activity.settingsFragment.show(activity.getSupportFragmentManager(), "settings");
                break;
            case EVENT_SHOW_INFO:
                activity.infoFragment = new InfoFragment();
                activity.infoFragment.show(activity.getSupportFragmentManager(), "info");
                break;
            case EVENT_LOCK:
                // Stopping the orientation helper keeps rotation from turning the screen while it
                // is locked.
                activity.locked = true;
                activity.orientationHelper.stop();
                break;
            case EVENT_UNLOCK:
                activity.locked = false;
                // Rotation resumes only when the stored screen_orientation is "0"; that is also
                // the value used when none is stored.
                if ("0".equals(SharedPrefsUtil.get(activity, "screen_orientation", "0"))) {
                    activity.orientationHelper.start();
                }
                break;
            case EVENT_FLOATING_WINDOW:
                // From Android M, drawing over other apps needs the user's overlay permission.
                // Without it, only a toast is shown and the screen stays open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
                    ToastHelper.show(Toast.makeText(activity, R.string.no_permission, Toast.LENGTH_SHORT));
                } else {
                    // The window is set up and its close receiver registered before finish, so
                    // playback moves to the window before the screen goes away.
                    activity.setupFloatingWindow();
                    activity.registerFloatingReceiver();
                    activity.finish();
                }
                break;
            default:
                break;
        }
    }
}
