package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for Google Mobile Ads' banner view (no ad SDK here): never shows an ad. */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    /** destroy(): nothing to release. */
    public void a() {
    }
}
