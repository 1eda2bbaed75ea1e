/*
 * Turns drags on the progress bar into seeks on the bound service, at most one every 250 ms. It
 * shares mFromTouch and mPosOverride with the activity. Both stay set for the length of a touch
 * and are reset when the finger lifts.
 */
package kx.music.equalizer.player.tab;

import android.os.RemoteException;
import android.os.SystemClock;
import android.widget.SeekBar;

/** Dragging the progress bar seeks, at most every 250 ms; the bar's scale is 0..1000. */
class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final MainTabActivity activity;
    private long lastSeekEventTime;

    ProgressSeekBarListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Zeroing the timestamp lets the first move of a new drag seek at once.
        lastSeekEventTime = 0;
        activity.mFromTouch = true;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (!fromUser || activity.mService == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (now - lastSeekEventTime > 250) {
            lastSeekEventTime = now;
            // Maps bar progress to a position. With mDuration 200000 and progress 500,
            // mPosOverride becomes 100000.
            activity.mPosOverride = activity.mDuration * progress / 1000;
            try {
                activity.mService.seek(activity.mPosOverride);
            } catch (RemoteException ignored) {
            }
            // When no touch is in progress, the display refreshes at once and the override is
            // cleared. During a touch, the override stays until onStopTrackingTouch.
            if (!activity.mFromTouch) {
                activity.refreshProgress();
                activity.mPosOverride = -1;
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        activity.mPosOverride = -1;
        activity.mFromTouch = false;
    }
}
