package net.fenvaro.android.xmlparser.ads;

import android.app.Activity;

/**
 * Stand-in for the launch library's splash-ad manager (an ad network's full-screen ad): there is
 * never an ad, so a show with a callback goes straight on to the callback.
 */
public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, int style, boolean showSplashAd, boolean showAds) {
    }

    public boolean isAdAvailable() {
        return false;
    }

    public boolean showAd() {
        return false;
    }

    /** No ad to show: runs afterAd at once and answers false. */
    public boolean showAdWithCallback(Runnable afterAd) {
        afterAd.run();
        return false;
    }

    public void setAdShown(boolean shown) {
    }
}
