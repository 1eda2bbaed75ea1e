package util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import callback.AdCallback;
import kx.music.equalizer.player.R;

/**
 * Stand-in for the music base library's ad and theme helper (banner and interstitial ads, not
 * served): there is no ad, so the banner's container stays hidden and an interstitial goes
 * straight on to its callback. The theme colour is the app theme's accent.
 */
public class AppHelper {

    public static void loadBannerAd(Activity activity, ViewGroup container) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public static void destroyBannerAd(Activity activity, ViewGroup container) {
    }

    public static void showInterstitialAd(Activity activity, AdCallback callback) {
        callback.onFinish();
    }

    public static int getThemeColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorAccent);
    }
}
