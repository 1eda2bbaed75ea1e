/*
 * Frame layout that holds a banner ad. At construction it asks the shared AdsHelper to load a
 * banner into itself, unless the autoLoad attribute is false, and it releases the banner when
 * detached from the window. Both calls do nothing unless the view's context is an Activity, whose
 * Application is passed to AdsHelper.getInstance.
 */
package com.fenvaro.musicbase.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fenvaro.promotion.ads.helper.AdsHelper;

import kx.music.equalizer.player.R;

public class AdLayout extends FrameLayout {
    private boolean autoLoad = true;

    public AdLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdLayout);
            autoLoad = typedArray.getBoolean(R.styleable.AdLayout_autoLoad, true);
            typedArray.recycle();
        }

        // This runs during construction, so layouts that set autoLoad to false must call loadAd
        // themselves.
        if (autoLoad) {
            loadAd();
        }
    }

    public void loadAd() {
        if (getContext() instanceof Activity) {
            AdsHelper.getInstance(((Activity) getContext()).getApplication())
                    .loadBannerAd(getContext(), this);
        }
    }

    public void releaseAd() {
        if (getContext() instanceof Activity) {
            AdsHelper.getInstance(((Activity) getContext()).getApplication())
                    .releaseBannerAd(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing on detach ties the banner's lifetime to the view's time in a window.
        releaseAd();
    }
}
