package net.fenvaro.android.xmlparser.application;

import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwner;

import net.fenvaro.android.xmlparser.activity.AdPresentationActivity;
import net.fenvaro.android.xmlparser.ads.AppOpenManager;

/**
 * The launch library's application base: the ad state the library's screens share, and its
 * configuration values by number.
 */
public abstract class AbstractApplication extends Application {

    /** True while an app-open ad covers the screen. */
    public static boolean isAdShowing;

    /**
     * The one loader every screen shares; being static, it outlives any single activity.
     */
    private static final AppOpenManager appOpenManager = new AppOpenManager();

    /** The app-open ad loader that AdPresentationActivity shows from. */
    public static AppOpenManager getAppOpenManager() {
        return appOpenManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AdPresentationLifecycleObserver(this));
    }

    /**
     * The launch library's configuration value for a key. The table of values is not part of this
     * program, so no key has a value.
     */
    public static String get(int key) {
        // Callers get null for every key and must handle it.
        return null;
    }

    /**
     * Called when the application comes back to the foreground: a loaded app-open ad is shown
     * over it, unless one is already up.
     */
    public void onMoveToForeground() {
        if (!isAdShowing && appOpenManager.isAdAvailable()) {
            // Set before the activity starts, so a second foreground event before the ad shows
            // cannot start a second ad screen.
            isAdShowing = true;
            // NEW_TASK is needed because this starts an activity from the application, not from an
            // activity.
            startActivity(new Intent(this, AdPresentationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
