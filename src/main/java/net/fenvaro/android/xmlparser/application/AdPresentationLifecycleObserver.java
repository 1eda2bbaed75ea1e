/*
 * Each time the observed lifecycle reaches ON_START, calls onMoveToForeground on the stored
 * context. That context must be an AbstractApplication, or the cast throws ClassCastException.
 */
package net.fenvaro.android.xmlparser.application;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AdPresentationLifecycleObserver implements LifecycleObserver {

    private final Context context;

    public AdPresentationLifecycleObserver(Context context) {
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        ((AbstractApplication) context).onMoveToForeground();
    }
}
