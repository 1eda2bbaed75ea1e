/*
 * Wraps ContextCompat's self-permission check for the current process.
 */
package kx.music.equalizer.player.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Permission checks. */
public class PermissionUtils {

    /** Whether the named permission is granted. */
    public static boolean check(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED, which is PERMISSION_DENIED, returns false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
