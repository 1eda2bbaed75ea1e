package kx.music.equalizer.player.util;

import android.app.Activity;
import android.os.Build;

/** Window settings that the screens share; the registering of a screen is ActivityRegistry's. */
public class ActivityObserver {

    /** Colours the status bar (Lollipop and later; older systems keep theirs). */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window.setStatusBarColor exists only from API 21.
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public static void register(Activity activity) {
        // Registering the same screen twice is ignored by the registry.
        ActivityRegistry.register(activity);
    }
}
