/*
 * Asks the bound service for the next track.
 */
package kx.music.equalizer.player.tab;

import android.os.RemoteException;
import android.view.View;

/** The next track. */
class NextClickListener implements View.OnClickListener {

    private final MainTabActivity activity;

    NextClickListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Does nothing until a service connection has set mService.
        if (activity.mService == null) {
            return;
        }
        try {
            activity.mService.next();
        } catch (RemoteException ignored) {
        }
    }
}
