package net.fenvaro.android.xmlparser.activity;

import android.os.CountDownTimer;

import net.fenvaro.android.xmlparser.ads.AdManager;

/**
 * The splash's wait; at its end the launch goes on as the start button's does: through the ad
 * when one is ready and no consent is needed, else straight to the main screen.
 */
class SplashTimer extends CountDownTimer {

    private final AbstractLaunchActivity activity;

    SplashTimer(AbstractLaunchActivity activity) {
        // splashDelayMs sets the wait. countdownIntervalMs only spaces the ticks, which do
        // nothing.
        super(activity.splashDelayMs, activity.countdownIntervalMs);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // The ad is used only when no consent is needed and an ad is ready. If either fails, the
        // launch goes straight to the main screen.
        if (!activity.consentRequired && AdManager.getInstance().isAdAvailable()) {
            activity.handleStart();
        } else {
            activity.launchMain();
            activity.finish();
        }
    }
}
