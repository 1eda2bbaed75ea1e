package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the maker's cross-promotion "gift" view (not served): shows no promoted app.
 */
public class GiftSwitchView extends View {

    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void release() {
    }

    public void stopSwitch() {
    }
}
