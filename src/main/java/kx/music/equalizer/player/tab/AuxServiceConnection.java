/*
 * Writes the service's proxy into the activity's mService on connect and clears it on disconnect,
 * so handlers that check mService for null skip their calls.
 */
package kx.music.equalizer.player.tab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import kx.music.equalizer.player.MusicPlayer;

/** A second connection to the playback service that only keeps the binder. */
class AuxServiceConnection implements ServiceConnection {

    private final MainTabActivity activity;

    AuxServiceConnection(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.mService = MusicPlayer.Stub.asInterface(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.mService = null;
    }
}
