package com.google.android.gms.ads.appopen;

/** Stand-in for Google Mobile Ads' app-open presentation callback (not served). */
public interface AppOpenAdPresentationCallback {

    void onAppOpenAdClosed();
}
