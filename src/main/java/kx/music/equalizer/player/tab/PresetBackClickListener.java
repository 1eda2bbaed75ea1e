/*
 * Dismisses the activity's shared preset popup on each click; it keeps no state beyond the
 * activity it is given.
 */
package kx.music.equalizer.player.tab;

import android.view.View;

/** Closes the preset list. */
class PresetBackClickListener implements View.OnClickListener {

    private final MainTabActivity activity;

    PresetBackClickListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.presetPopup.dismiss();
    }
}
