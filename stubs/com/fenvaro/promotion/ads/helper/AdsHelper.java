package com.fenvaro.promotion.ads.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import app.ads.AdDisplayListener;

/**
 * Stand-in for the maker's ads library (interstitial, banner and native ads over an ad network;
 * not served): there is never an ad. F0 is its interstitial show.
 */
public class AdsHelper {

    private static final AdsHelper INSTANCE = new AdsHelper();

    public static AdsHelper getInstance(Application application) {
        return INSTANCE;
    }

    /** No interstitial: answers false, so the caller goes on at once. */
    public boolean F0(Activity activity, String placement, boolean force, AdDisplayListener listener) {
        return false;
    }

    public void removeNativeAd(ViewGroup container) {
    }

    /** No banner: the container stays empty. */
    public void loadBannerAd(Context context, ViewGroup container) {
    }

    public void releaseBannerAd(ViewGroup container) {
    }
}
