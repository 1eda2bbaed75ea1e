package app.broadcast;

import android.content.Context;

/**
 * The library-refresh broadcast the list screens listen for.
 */
public class BroadcastActions {

    /**
     * Built from the package name; senders and receivers must both call this.
     */
    public static String getAction(Context context) {
        return context.getPackageName() + ".REFRESH_LIBRARY";
    }
}
