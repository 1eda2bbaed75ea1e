/*
 * Refreshes the activity's player views on each broadcast it receives.
 */
package kx.music.equalizer.player.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kx.music.equalizer.player.MusicService;

/** Shows the service's new track and play state. */
class PlayStateReceiver extends BroadcastReceiver {

    private final MainTabActivity activity;

    PlayStateReceiver(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MusicService.META_CHANGED.equals(intent.getAction())) {
            activity.updateTrackInfo();
        }
        // Runs for every action, so any play state broadcast updates the button and schedules a
        // progress refresh.
        activity.setPauseButtonImage();
        activity.scheduleProgressRefresh(1);
    }
}
