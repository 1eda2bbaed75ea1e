package app.route;

import android.content.Context;

/**
 * Asked by the playback service when a track ends whether to pause there instead of going on.
 * Nothing in the program asks for that pause, so the answer is no.
 */
public class AudioRouteMonitor {

    private static boolean pauseOnCompletion;

    public static boolean shouldPauseOnCompletion() {
        return pauseOnCompletion;
    }

    /**
     * The context is unused. The flag only goes back to false.
     */
    public static void release(Context context) {
        pauseOnCompletion = false;
    }
}
