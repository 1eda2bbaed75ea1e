package net.fenvaro.android.xmlparser.application;

import android.app.Application;

/**
 * The launch library's application base: the ad state the library's screens share, and its
 * configuration values by number.
 */
public abstract class AbstractApplication extends Application {

    /** True while an app-open ad covers the screen. */
    public static boolean isAdShowing;

    /**
     * The launch library's configuration value for a key. The table of values is not part of this
     * program, so no key has a value.
     */
    public static String get(int key) {
        return null;
    }

    /** Called when the application comes back to the foreground. */
    public void onMoveToForeground() {
    }
}
