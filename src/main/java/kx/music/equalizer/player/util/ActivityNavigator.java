package kx.music.equalizer.player.util;

import android.app.Activity;

/** Leaves a screen that was opened on its own (from search) rather than inside the main screen's tabs. */
public class ActivityNavigator {

    public static void navigateBack(Activity activity) {
        // Only finishes this screen; whatever lies beneath it shows again.
        activity.finish();
    }
}
