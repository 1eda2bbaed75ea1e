/*
 * Runs an ad step before moving on: adCallback.onComplete is called once the ad listener reports
 * onAdFinished, or straight away when the activity is null or the F0 call returns false.
 */
package app.player;

import android.app.Activity;

import com.fenvaro.promotion.ads.helper.AdsHelper;

import app.ads.AdDisplayListener;

public class AdShowHelper {
    public static void showAd(Activity activity, final AdCallback adCallback) {
        // Continue right away when there is no activity or no ad was shown
        if (activity == null || !AdsHelper.getInstance(activity.getApplication()).F0(activity, "", true, new AdDisplayListener() {
            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdFinished() {
                adCallback.onComplete();
            }
        })) {
            adCallback.onComplete();
        }
    }

    public interface AdCallback {
        void onComplete();
    }
}
