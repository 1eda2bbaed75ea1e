package com.fenvaro.marquee;

import android.app.Activity;

/** Stand-in for the maker's marquee library (not served): the marquee does not follow playback. */
public final class MarqueeUtils {

    public static void updatePlayState(Activity activity, MarqueeSweepGradientView view, boolean playing) {
    }

    private MarqueeUtils() {
    }
}
