/*
 * Connects the widget library's banner-ad hooks to the shared ads helper, fetched on each call
 * from the activity's application: showing passes the activity and container, and destroying
 * passes only the container.
 */
package app.widget;

import android.app.Activity;
import android.view.ViewGroup;

import com.fenvaro.musicwidget.utils.MusicWidgetLibrary;
import com.fenvaro.promotion.ads.helper.AdsHelper;

public class BannerAdLoader extends MusicWidgetLibrary.AbsAdLoader {

    @Override
    public void showBannerAds(Activity activity, ViewGroup adLayout) {
        AdsHelper.getInstance(activity.getApplication()).showBannerAd(activity, adLayout);
    }

    @Override
    public void destroyAds(Activity activity, ViewGroup adLayout) {
        AdsHelper.getInstance(activity.getApplication()).destroyBannerAd(adLayout);
    }
}
