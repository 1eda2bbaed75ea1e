package com.fenvaro.marquee;

import android.app.Activity;

/** Stand-in for the maker's marquee library (not served): sets up no marquee window. */
public final class MarqueeWindowUtils {

    public static void setup(Activity activity, boolean enabled) {
    }

    private MarqueeWindowUtils() {
    }
}
