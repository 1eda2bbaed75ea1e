/*
 * Passes PRESET_LARGEROOM to the shared reverb button logic.
 */
package kx.music.equalizer.player.tab;

import android.media.audiofx.PresetReverb;

/** Chooses the large room reverb. */
class LargeRoomClickListener extends LargeHallClickListener {

    LargeRoomClickListener(MainTabActivity activity) {
        super(activity, PresetReverb.PRESET_LARGEROOM);
    }
}
