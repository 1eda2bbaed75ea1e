/*
 * Ends WeekSelectorActivity with RESULT_CANCELED and no data, so the caller sees a cancel with
 * nothing to store.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.view.View;

/** WeekSelectorActivity's cancel button: closes without storing anything. */
final class CancelClickListener implements View.OnClickListener {

    private final WeekSelectorActivity activity;

    CancelClickListener(WeekSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
