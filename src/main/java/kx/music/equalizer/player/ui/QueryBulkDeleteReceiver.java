package kx.music.equalizer.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Tracks were deleted: the search runs again, so that the deleted ones leave the results. */
final class QueryBulkDeleteReceiver extends BroadcastReceiver {

    private final QueryBrowserRecyclerActivity activity;

    QueryBulkDeleteReceiver(QueryBrowserRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast starts a new load task; there is no check for one already running.
        activity.new SongLoadTask().execute();
    }
}
