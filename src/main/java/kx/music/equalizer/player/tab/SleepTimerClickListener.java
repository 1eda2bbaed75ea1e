/*
 * Shows a list dialog of sleep timer choices and passes the minutes at the chosen index to the
 * playback service.
 */
package kx.music.equalizer.player.tab;

import android.app.AlertDialog;
import android.view.View;

import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.R;

/** Asks after how many minutes playback stops, or turns the sleep timer off. */
class SleepTimerClickListener implements View.OnClickListener {

    private final MainTabActivity activity;

    SleepTimerClickListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The minutes array is read by the tapped index, so it must line up entry for entry with
        // sleep_timer_entries.
        final int[] minutes = activity.getResources().getIntArray(R.array.sleep_timer_minutes);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.main_sleep_timer)
                .setItems(R.array.sleep_timer_entries, (dialog, which) -> {
                    // If the service is not running, the choice is dropped without any message.
                    if (MusicService.instance != null) {
                        MusicService.instance.setSleepTimer(minutes[which]);
                    }
                })
                .show();
    }
}
