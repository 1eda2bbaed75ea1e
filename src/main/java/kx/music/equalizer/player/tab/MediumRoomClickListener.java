/*
 * Passes PRESET_MEDIUMROOM to the shared reverb button logic.
 */
package kx.music.equalizer.player.tab;

import android.media.audiofx.PresetReverb;

/** Chooses the medium room reverb. */
class MediumRoomClickListener extends LargeHallClickListener {

    MediumRoomClickListener(MainTabActivity activity) {
        super(activity, PresetReverb.PRESET_MEDIUMROOM);
    }
}
