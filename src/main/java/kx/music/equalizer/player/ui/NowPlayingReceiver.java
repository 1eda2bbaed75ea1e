package kx.music.equalizer.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kx.music.equalizer.player.MusicService;

/**
 * Keeps the queue screen in step: a cover change redraws the rows, a track change moves the playing
 * mark (updateRunnable), a new queue is read whole (idleRunnable), and any other change to the
 * library or the queue is read again and merged (refreshRunnable).
 */
final class NowPlayingReceiver extends BroadcastReceiver {

    private final NowPlayingRecyclerActivity activity;

    NowPlayingReceiver(NowPlayingRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("kx.music.equalizer.player.reset.cover".equals(action)
                || "kx.music.equalizer.player.update.cover".equals(action)) {
            // trackAdapter may be null until the list is built.
            if (activity.trackAdapter != null) {
                activity.trackAdapter.notifyDataSetChanged();
            }
        } else if (MusicService.META_CHANGED.equals(action)
                || "action_track_current_item_notify".equals(action)) {
            // removeCallbacks then post keeps at most one queued run of each runnable, so a burst
            // of broadcasts costs one refresh.
            activity.activityHandler.removeCallbacks(activity.updateRunnable);
            activity.activityHandler.post(activity.updateRunnable);
        } else if ("kx.music.equalizer.player.update_current_playlist".equals(action)
                || "kx.music.equalizer.player.LIST_WIDGET_RELOAD".equals(action)) {
            // A replaced queue is loaded whole rather than merged into the rows shown.
            activity.activityHandler.removeCallbacks(activity.idleRunnable);
            activity.activityHandler.post(activity.idleRunnable);
        } else {
            // Every action not matched above, from the library or the queue, ends here.
            activity.activityHandler.removeCallbacks(activity.refreshRunnable);
            activity.activityHandler.post(activity.refreshRunnable);
        }
    }
}
