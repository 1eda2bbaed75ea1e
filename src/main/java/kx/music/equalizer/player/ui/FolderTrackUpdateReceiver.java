package kx.music.equalizer.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kx.music.equalizer.player.MusicService;

/**
 * Keeps the folder's list in step: a cover change redraws the rows, a track or play state change
 * moves the playing mark, and a change to the library reads the list again (pendingRunnable).
 */
final class FolderTrackUpdateReceiver extends BroadcastReceiver {

    private final FolderTrackRecyclerActivity activity;

    FolderTrackUpdateReceiver(FolderTrackRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("kx.music.equalizer.player.reset.cover".equals(action)
                || "kx.music.equalizer.player.update.cover".equals(action)) {
            // adapter may still be null if a cover broadcast arrives before the list is set up.
            if (activity.adapter != null) {
                activity.adapter.notifyDataSetChanged();
            }
        } else if (MusicService.PLAYSTATE_CHANGED.equals(action)
                || MusicService.META_CHANGED.equals(action)
                || "action_track_current_item_notify".equals(action)) {
            // Moves only the mark, at once and without reading the folder again.
            activity.highlightPlayingTrack();
        } else {
            // Removing first collapses a burst of library broadcasts into one pending reload
            // instead of one per message.
            activity.handler.removeCallbacks(activity.pendingRunnable);
            activity.handler.post(activity.pendingRunnable);
        }
    }
}
