package kx.music.equalizer.player.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/** Time texts and process checks for the screens. */
public class DurationFormatter {

    /** Whether a service of this program with the given class name is running. */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (className.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
