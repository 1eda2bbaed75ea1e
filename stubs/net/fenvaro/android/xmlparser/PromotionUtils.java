package net.fenvaro.android.xmlparser;

import android.app.Activity;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/** Stand-in for the maker's promotion service (not served): there is nothing to promote. */
public final class PromotionUtils {

    public static void setupGiftSwitch(Activity activity, GiftSwitchView view) {
    }

    private PromotionUtils() {
    }
}
