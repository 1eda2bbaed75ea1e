package com.fenvaro.marquee;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the maker's marquee library (not served): the sweeping-gradient light around a
 * screen. It draws nothing.
 */
public class MarqueeSweepGradientView extends View {

    public MarqueeSweepGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
