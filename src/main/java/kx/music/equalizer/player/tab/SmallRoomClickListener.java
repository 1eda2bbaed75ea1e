/*
 * Reuses the large hall listener's reverb behaviour, passing the small room preset instead.
 */
package kx.music.equalizer.player.tab;

import android.media.audiofx.PresetReverb;

/** Chooses the small room reverb. */
class SmallRoomClickListener extends LargeHallClickListener {

    SmallRoomClickListener(MainTabActivity activity) {
        super(activity, PresetReverb.PRESET_SMALLROOM);
    }
}
