/*
 * Links the bound playback service to LockScreenActivity: on connect it wraps the binder and
 * refreshes the screen, and on disconnect it drops the player reference.
 */
package kx.music.equalizer.player.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import kx.music.equalizer.player.MusicPlayer;

/** LockScreenActivity's binding to the playback service: hands it the player and shows its state. */
final class MusicServiceConnection implements ServiceConnection {

    private final LockScreenActivity activity;

    MusicServiceConnection(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The AIDL stub turns the raw binder into the MusicPlayer interface, and the three refresh
        // calls below run after it is stored.
        activity.musicPlayer = MusicPlayer.Stub.asInterface(service);
        activity.updatePlayButton();
        activity.refreshSongInfo();
        activity.scheduleBackgroundRefresh();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.musicPlayer = null;
    }
}
