/*
 * Adapts the AdsController callback to the ads helper library: show and hide pass the activity and
 * container to the helper instance fetched through the Application, and events go to EventLogger
 * under one fixed label.
 */
package app.menus;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.fenvaro.promotion.ads.helper.AdsHelper;

import features.AdsController;

import logging.EventLogger;

/**
 * Ad callbacks backed by AdsHelper.
 */
public class PromotionCallbacks extends AdsController.AdsCallback {

    @Override
    public void showAds(Activity activity, ViewGroup container) {
        AdsHelper.getInstance(activity.getApplication())
                .B(activity, container);
    }

    @Override
    public void hideAds(Activity activity, ViewGroup container) {
        AdsHelper.getInstance(activity.getApplication()).R(container);
    }

    @Override
    public void logEvent(Context ctx, String event) {
        // Every event is logged under the same fixed label string.
        EventLogger.log(ctx, event, "MusicPlayer8");
    }
}
