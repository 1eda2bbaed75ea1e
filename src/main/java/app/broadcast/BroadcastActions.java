package app.broadcast;

import android.content.Context;

/**
 * The library-refresh broadcast the list screens listen for (also imported as app.actions. and
 * broadcast.BroadcastActions).
 */
public class BroadcastActions {

    public static String getAction(Context context) {
        return context.getPackageName() + ".REFRESH_LIBRARY";
    }
}
