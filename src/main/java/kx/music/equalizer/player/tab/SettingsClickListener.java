/*
 * Starts SettingsActivity from the main activity with an ordinary startActivity on each click, not
 * inside the tab area.
 */
package kx.music.equalizer.player.tab;

import android.content.Intent;
import android.view.View;

import kx.music.equalizer.player.ui.SettingsActivity;

/** Opens the settings. */
class SettingsClickListener implements View.OnClickListener {

    private final MainTabActivity activity;

    SettingsClickListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }
}
