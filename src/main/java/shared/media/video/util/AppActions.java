/*
 * Checks that a set of permissions is granted and builds the two player action strings, each
 * prefixed with the app's package name.
 */
package shared.media.video.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Permission check and the broadcasts the video player sends when it opens and closes. */
public final class AppActions {

    /**
     * Stops at the first permission not granted; an empty argument list skips the loop and yields
     * true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static String getOpenAction(Context context) {
        return context.getPackageName() + ".action.VIDEO_OPEN";
    }

    public static String getCloseAction(Context context) {
        return context.getPackageName() + ".action.VIDEO_CLOSE";
    }

    private AppActions() {
    }
}
