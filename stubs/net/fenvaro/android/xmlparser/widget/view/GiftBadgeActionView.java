package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the maker's cross-promotion badge (not served): shows no promoted app. */
public class GiftBadgeActionView extends View {

    public GiftBadgeActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshBadge() {
    }
}
