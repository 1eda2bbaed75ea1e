/*
 * A tap on the image ad opens the ad's link, when it has one, in any app that handles it, then
 * closes the ad screen.
 */
package net.fenvaro.android.xmlparser;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

/** A tap on the image ad opens its link and closes the ad. */
class AdClickListener implements View.OnClickListener {

    private final FlashAdActivity activity;

    AdClickListener(FlashAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A null or empty link skips opening anything.
        if (!TextUtils.isEmpty(activity.adLink)) {
            try {
                // A failure to start a viewer, such as no app handling the link, is printed and
                // ignored.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.adLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The ad closes on every tap, whether or not the link opened.
        activity.finish();
    }
}
