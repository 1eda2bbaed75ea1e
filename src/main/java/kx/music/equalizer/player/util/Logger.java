package kx.music.equalizer.player.util;

import android.util.Log;

/** The program's logger: debug and error lines to logcat. */
public class Logger {

    public static void log(String tag, String msg) {
        // String.valueOf logs a null message as the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
