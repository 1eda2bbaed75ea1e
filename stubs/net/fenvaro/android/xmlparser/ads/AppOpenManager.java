package net.fenvaro.android.xmlparser.ads;

import android.content.Context;

import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Stand-in for the launch library's app-open ad loader (Google Mobile Ads, not served): no ad ever
 * loads, so there is none to show.
 */
public class AppOpenManager {

    /** Asks for the next app-open ad; none comes. */
    public void loadAd(Context context, boolean nonPersonalized) {
    }

    public boolean isAdAvailable() {
        return false;
    }

    public AppOpenAd getAppOpenAd() {
        return null;
    }
}
