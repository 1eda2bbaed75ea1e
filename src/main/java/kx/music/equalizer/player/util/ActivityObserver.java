package kx.music.equalizer.player.util;

import android.app.Activity;

/** Screen helpers; the registering of a screen is ActivityRegistry's. */
public class ActivityObserver {

    public static void register(Activity activity) {
        ActivityRegistry.register(activity);
    }
}
