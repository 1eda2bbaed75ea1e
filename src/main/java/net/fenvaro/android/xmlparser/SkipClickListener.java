/*
 * Closes the ad screen at once on any click.
 */
package net.fenvaro.android.xmlparser;

import android.view.View;

/** "Skip Ad" closes the image ad. */
class SkipClickListener implements View.OnClickListener {

    private final FlashAdActivity activity;

    SkipClickListener(FlashAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
