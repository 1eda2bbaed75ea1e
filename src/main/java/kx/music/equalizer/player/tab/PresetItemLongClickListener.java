/*
 * Removes the long-pressed preset from the activity's presets list, saves the shortened list
 * through presetManager, and closes the popup.
 */
package kx.music.equalizer.player.tab;

import android.view.View;
import android.widget.AdapterView;

/** A long press removes the preset from the list. */
class PresetItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final MainTabActivity activity;

    PresetItemLongClickListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        activity.presets.remove(position);
        activity.presetManager.savePresets(activity, activity.presets);
        activity.presetPopup.dismiss();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
