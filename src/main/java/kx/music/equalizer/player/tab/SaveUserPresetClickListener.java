package kx.music.equalizer.player.tab;

import android.view.View;

import common.audio.equalizer.model.EqualizerPreset;
import kx.music.equalizer.player.R;

/** Saves the band levels the user set as a new preset at the end of the list. */
class SaveUserPresetClickListener implements View.OnClickListener {

    private final MainTabActivity activity;

    SaveUserPresetClickListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The number is the list size plus one; for example, with 3 presets the new name uses 4.
        String name = activity.getString(R.string.user_preset_name, activity.presets.size() + 1);
        // This is a copy, so later band moves leave the saved preset unchanged.
        activity.presets.add(new EqualizerPreset(name, activity.bandLevels.clone()));
        activity.presetManager.savePresets(activity, activity.presets);
        activity.presetNameView.setText(name);
        activity.userPresetMode = false;
        activity.presetChanged = false;
        activity.presetPopup.dismiss();
    }
}
