package util;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the banner ad library of the effect screens, which can't be had here: it shows no
 * ad, and the ad container stays empty and hidden.
 */
public class BannerAdHelper {

    public static void attach(Activity activity, FrameLayout container) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public static void detach(Activity activity, FrameLayout container) {
    }
}
