package com.google.android.gms.ads.appopen;

/** Stand-in for Google Mobile Ads' app-open ad (not served): a loaded ad; none is ever made. */
public abstract class AppOpenAd {
}
