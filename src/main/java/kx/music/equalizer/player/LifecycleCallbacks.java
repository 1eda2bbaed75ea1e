/*
 * Receives the activity lifecycle events that Application.ActivityLifecycleCallbacks defines.
 * Every callback, like the constructor, has an empty body, so registering an instance changes
 * nothing in how any activity starts, pauses, saves its state or ends.
 */
package kx.music.equalizer.player;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** The application's activity lifecycle callbacks; no screen needs one of them yet. */
class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    LifecycleCallbacks(MyApplication application) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
