/*
 * Passes PRESET_PLATE to the shared reverb button logic.
 */
package kx.music.equalizer.player.tab;

import android.media.audiofx.PresetReverb;

/** Chooses the plate reverb. */
class PlateClickListener extends LargeHallClickListener {

    PlateClickListener(MainTabActivity activity) {
        super(activity, PresetReverb.PRESET_PLATE);
    }
}
