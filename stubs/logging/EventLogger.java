package logging;

import android.app.Activity;

/** Stand-in for the maker's promotion service's gift check (not served): no gift is offered. */
public class EventLogger {

    public static boolean isGiftAvailable(Activity activity) {
        return false;
    }
}
