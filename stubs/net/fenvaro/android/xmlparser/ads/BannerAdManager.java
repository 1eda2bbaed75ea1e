package net.fenvaro.android.xmlparser.ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

/** Stand-in for the maker's banner ad service (not served): there is no ad, so it adds nothing. */
public final class BannerAdManager {

    private static final BannerAdManager INSTANCE = new BannerAdManager();

    public static BannerAdManager getInstance() {
        return INSTANCE;
    }

    /** No ad: the container stays empty and null comes back. */
    public AdView createBannerAd(Activity activity, LinearLayout container) {
        return null;
    }

    private BannerAdManager() {
    }
}
