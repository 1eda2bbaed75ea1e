package app.analytics;

import android.content.Context;
import android.util.Pair;

import kx.music.equalizer.player.util.Logger;

/**
 * Stand-in for the other version's analytics (an outside analytics SDK): the event is only
 * logged, nothing is sent.
 */
public class Analytics {

    public static void logEvent(Context context, String event, Pair<?, ?> data) {
        Logger.log("Analytics", event + (data != null ? " " + data.first + "=" + data.second : ""));
    }
}
