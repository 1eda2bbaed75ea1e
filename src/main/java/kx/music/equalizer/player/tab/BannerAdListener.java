/*
 * Shows the banner's row when an ad loads and removes the row when loading fails.
 */
package kx.music.equalizer.player.tab;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/** Shows the banner's row only while an ad is loaded. */
class BannerAdListener extends AdListener {

    private final MainTabActivity activity;
    private final LinearLayout layout;

    BannerAdListener(MainTabActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onAdLoaded() {
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        // GONE rather than INVISIBLE, so a failed ad leaves no empty space.
        layout.setVisibility(View.GONE);
    }
}
