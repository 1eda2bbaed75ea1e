/*
 * Shows, full-screen, an app-open ad held by AbstractApplication's app-open manager. onCreate
 * builds an AppOpenAdView and tries to attach it. If nothing was attached, the activity finishes
 * at once. Closing the ad, pressing back and destruction each clear
 * AbstractApplication.isAdShowing, and closing or back also asks the manager to load the next ad.
 * Showing and loading are both skipped when AbstractApplication.get(4330) is empty.
 */
package net.fenvaro.android.xmlparser.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import ads.ui.res.Layouts;
import ads.ui.res.ViewIds;

import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback;
import com.google.android.gms.ads.appopen.AppOpenAdView;

import net.fenvaro.android.xmlparser.PromotionUtils;
import net.fenvaro.android.xmlparser.application.AbstractApplication;

public class AdPresentationActivity extends Activity {

    private FrameLayout adContainer;
    private AppOpenAdView appOpenAdView;
    private AppOpenAdPresentationCallback presentationCallback;

    private void loadNextAd() {
        if (TextUtils.isEmpty(AbstractApplication.get(4330))) {
            return;
        }

        ConsentInformation consentInformation = ConsentInformation.getInstance(this.getApplicationContext());
        // The load uses the application context, so it does not hold this activity. It also passes
        // whether the user is in the EEA or of unknown location.
        AbstractApplication.getAppOpenManager().loadAd(this.getApplicationContext(), consentInformation.isRequestLocationInEeaOrUnknown());
    }

    private void showAppOpenAd() {

        if (TextUtils.isEmpty(AbstractApplication.get(4330))) {
            return;
        }

        // If no ad is available or ads are disabled, nothing is added and onCreate finishes the
        // activity.
        if (AbstractApplication.getAppOpenManager().isAdAvailable()) {
            if (!PromotionUtils.isAdDisabled(this) && !PromotionUtils.isAppOpenAdDisabled(this)) {
                presentationCallback = new AppOpenAdPresentationCallback() {
                    @Override
                    public void onAppOpenAdClosed() {
                        // After back has been pressed the activity is already finishing, so this
                        // guard stops a second load and a second finish.
                        if (!isFinishing()) {
                            AbstractApplication.isAdShowing = false;
                            loadNextAd();
                            finish();
                        }
                    }
                };
                appOpenAdView.setAppOpenAd(AbstractApplication.getAppOpenManager().getAppOpenAd());
                appOpenAdView.setAppOpenAdPresentationCallback(presentationCallback);
                // Clearing the frame first ensures it holds only this one ad view.
                adContainer.removeAllViews();
                adContainer.addView(appOpenAdView);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AbstractApplication.isAdShowing = false;
        loadNextAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_ad_presentation);

        adContainer = findViewById(ViewIds.layout_ad_frame);
        appOpenAdView = new AppOpenAdView(this);

        showAppOpenAd();
        // A null parent means showAppOpenAd attached nothing, whether no ad was available, ads
        // were disabled or the key was empty.
        if (appOpenAdView.getParent() == null) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag here also covers exits that go through neither the close callback nor
        // back.
        AbstractApplication.isAdShowing = false;
        adContainer = null;
        appOpenAdView = null;
        presentationCallback = null;
    }
}
