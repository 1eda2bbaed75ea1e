package kx.music.equalizer.player.tab;

import android.os.RemoteException;
import android.view.View;

/** Goes back to the start of the track, or to the previous track within its first two seconds. */
class BackClickListener implements View.OnClickListener {

    private final MainTabActivity activity;

    BackClickListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.mService == null) {
            return;
        }
        try {
            // position() is in milliseconds; below 2000 goes to the previous track.
            if (activity.mService.position() < 2000) {
                activity.mService.prev();
            } else {
                activity.mService.seek(0);
                // play() after the seek, so a paused track restarts and plays.
                activity.mService.play();
            }
        } catch (RemoteException ignored) {
        }
    }
}
