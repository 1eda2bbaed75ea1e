package features;

import android.app.Activity;

import java.io.File;

/**
 * Stand-in for the maker's ringtone cutter library (not served, and no cutter screen is in the
 * tree): the file check is real, opening the cutter does nothing.
 */
public class BroadcastActions {

    /** Whether the song's file is there to be cut. */
    public static boolean checkFile(Activity activity, String path, boolean showTip) {
        return path != null && new File(path).exists();
    }

    public static void openCrop(Activity activity, long id, String path, String title) {
    }
}
