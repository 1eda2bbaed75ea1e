package com.google.android.gms.ads.appopen;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' app-open ad view (not served): shows nothing; with no ad it
 * never closes one.
 */
public class AppOpenAdView extends FrameLayout {

    public AppOpenAdView(Context context) {
        super(context);
    }

    public void setAppOpenAd(AppOpenAd ad) {
    }

    public void setAppOpenAdPresentationCallback(AppOpenAdPresentationCallback callback) {
    }
}
