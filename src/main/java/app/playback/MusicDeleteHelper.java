/*
 * Forwards a song deletion request to AppSettings once its inputs are present.
 */
package app.playback;

import android.app.Activity;

import settings.AppSettings;

import tasks.DeleteTask;

/**
 * Delegates song deletion to AppSettings.
 */
public class MusicDeleteHelper {

    public static void deleteSongs(Activity activity, long[] songIds, DeleteTask.DeleteListener listener) {
        // With a null activity or id array it returns without touching the listener, so none of
        // its callbacks fire.
        if (activity == null || songIds == null) return;
        AppSettings.deleteSongs(activity, songIds, listener);
    }
}
