package app.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** Permission checks of the other version. */
public class PermissionChecker {

    private static final PermissionChecker INSTANCE = new PermissionChecker();

    public static PermissionChecker getInstance() {
        return INSTANCE;
    }

    /** Whether the app may show windows over other apps (the floating and lyric windows). */
    public boolean canDrawOverlays(Context context) {
        // Before M the permission is granted at install, and Settings.canDrawOverlays exists only
        // from M.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
