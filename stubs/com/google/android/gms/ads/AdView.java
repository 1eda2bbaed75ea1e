package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner view: it stays empty. A load answers "no fill" to the
 * listener after the caller's turn, as the real load does, so a listener set after loadAd hears
 * it.
 */
public class AdView extends FrameLayout {

    /** AdRequest.ERROR_CODE_NO_FILL. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Nothing to release. */
    public void destroy() {
    }

    /**
     * Needs no ad size or unit id, unlike Google's AdView, which throws without them.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new NoFill(this));
    }

    void failLoad() {
        if (adListener != null) {
            adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill."));
        }
    }

    /** Answers a load with no ad. */
    private static final class NoFill implements Runnable {
        private final AdView view;

        NoFill(AdView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.failLoad();
        }
    }
}
