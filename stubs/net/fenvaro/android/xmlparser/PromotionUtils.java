package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Context;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/** Stand-in for the maker's promotion service (not served): there is nothing to promote. */
public final class PromotionUtils {

    public static void setupGiftSwitch(Activity activity, GiftSwitchView view) {
    }

    /** The service's remote ad switches are not reached: they turn nothing off. */
    public static boolean isAdDisabled(Context context) {
        return false;
    }

    public static boolean isAppOpenAdDisabled(Context context) {
        return false;
    }

    private PromotionUtils() {
    }
}
