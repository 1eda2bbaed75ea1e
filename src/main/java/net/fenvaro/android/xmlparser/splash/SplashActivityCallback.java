package net.fenvaro.android.xmlparser.splash;

import net.fenvaro.android.xmlparser.LaunchUtils;

/** Closes the plain splash once LaunchUtils.showSplash has handed over. */
class SplashActivityCallback implements LaunchUtils.SplashCallback {

    private final SplashActivity activity;

    SplashActivityCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSplashDone() {
        // Closing only here keeps the plain splash up until showSplash reports it is done.
        activity.closeActivity();
    }
}
