/*
 * Runs when the playback service binds: it stores the proxy, starts what the screen was opened
 * with, and syncs the repeat, shuffle and play buttons with the service.
 */
package kx.music.equalizer.player.tab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import kx.music.equalizer.player.MusicPlayer;

/** Takes the bound service, plays what the screen was opened with and shows the player's state. */
class PlaybackServiceConnection implements ServiceConnection {

    private final MainTabActivity activity;

    PlaybackServiceConnection(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Set first, since the calls after it run with the new proxy in place.
        activity.mService = MusicPlayer.Stub.asInterface(binder);
        activity.playFromIntent();
        activity.setRepeatButtonImage();
        activity.setShuffleButtonImage();
        activity.setPauseButtonImage();
        // Only a visible visualizer is linked to the service's audio session; if the session id
        // call fails, it stays unlinked.
        if (activity.mVisualizerView.getVisibility() == View.VISIBLE) {
            try {
                activity.mVisualizerView.link(activity.mService.getAudioSessionId());
            } catch (RemoteException ignored) {
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so handlers that check mService skip their calls until the next connect.
        activity.mService = null;
    }
}
