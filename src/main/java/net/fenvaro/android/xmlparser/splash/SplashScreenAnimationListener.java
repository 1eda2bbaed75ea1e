package net.fenvaro.android.xmlparser.splash;

import android.view.animation.Animation;

import net.fenvaro.android.xmlparser.LaunchUtils;

/** When the full-screen splash has faded in, its consent step runs and then its buttons show. */
class SplashScreenAnimationListener implements Animation.AnimationListener {

    private final SplashScreenActivity activity;

    SplashScreenAnimationListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The screen may have been finished while fading in; the consent step is then skipped, so
        // nothing opens over a closing screen.
        if (!activity.isFinishing()) {
            LaunchUtils.checkPrivacy(activity, activity);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
