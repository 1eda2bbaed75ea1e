package net.fenvaro.android.xmlparser.activity;

/**
 * Goes on with the launch once LaunchUtils.init is done: with the privacy screen up, the start
 * button does that; without it, the splash waits splashDelayMs and then goes on by itself.
 */
public class LaunchCallback {

    private final AbstractLaunchActivity activity;
    private final boolean privacyShown;

    LaunchCallback(AbstractLaunchActivity activity, boolean privacyShown) {
        this.activity = activity;
        this.privacyShown = privacyShown;
    }

    public void onLaunchReady() {
        // With the privacy screen shown, the start button carries the launch on, so no timer runs.
        if (privacyShown) {
            return;
        }
        // start() returns the timer itself, which is kept on the activity.
        activity.splashTimer = new SplashTimer(activity).start();
    }
}
