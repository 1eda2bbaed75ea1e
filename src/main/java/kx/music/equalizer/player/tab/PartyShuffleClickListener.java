/*
 * Switches the service between shuffle mode 2 and mode 0, then redraws the button.
 */
package kx.music.equalizer.player.tab;

import android.os.RemoteException;
import android.view.View;

/** Party shuffle (shuffle mode 2) on or off. */
class PartyShuffleClickListener implements View.OnClickListener {

    private final MainTabActivity activity;

    PartyShuffleClickListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.mService == null) {
            return;
        }
        try {
            // Any mode other than 2, including 1, goes to 2.
            activity.mService.setShuffleMode(activity.mService.getShuffleMode() == 2 ? 0 : 2);
        } catch (RemoteException ignored) {
        }
        // Redrawn even when the remote call failed.
        activity.setShuffleButtonImage();
    }
}
