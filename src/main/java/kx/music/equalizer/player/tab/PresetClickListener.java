/*
 * Prepares the activity's preset popup and then shows it centred over the clicked view's root
 * view.
 */
package kx.music.equalizer.player.tab;

import android.view.Gravity;
import android.view.View;

/** Opens the preset list over the screen. */
class PresetClickListener implements View.OnClickListener {

    private final MainTabActivity activity;

    PresetClickListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // showPresetPopup is called before presetPopup is shown, so whatever it sets on the popup
        // is in place when the popup appears.
        activity.showPresetPopup();
        activity.presetPopup.showAtLocation(v.getRootView(), Gravity.CENTER, 0, 0);
    }
}
