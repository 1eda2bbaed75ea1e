package net.fenvaro.android.xmlparser;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** One tick of the image ad's skip countdown a second; at 0 the ad closes. */
class CountdownHandler extends Handler {

    private final FlashAdActivity activity;

    CountdownHandler(FlashAdActivity activity) {
        // The main looper lets ticks from the countdown thread update the view on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Ticks that arrive after a skip or a tap are dropped.
        if (activity.isFinishing()) {
            return;
        }
        // skipCount is lowered first. From 5, the text shows 4, 3, 2, 1 and the fifth tick closes
        // the ad.
        activity.skipCount--;
        if (activity.skipCount <= 0) {
            activity.finish();
        } else {
            activity.updateSkipText(activity.skipCount);
        }
    }
}
