/*
 * Passes PRESET_MEDIUMHALL to the shared reverb button logic.
 */
package kx.music.equalizer.player.tab;

import android.media.audiofx.PresetReverb;

/** Chooses the medium hall reverb. */
class MediumHallClickListener extends LargeHallClickListener {

    MediumHallClickListener(MainTabActivity activity) {
        super(activity, PresetReverb.PRESET_MEDIUMHALL);
    }
}
