/*
 * Stores a reverb preset in the activity, sends it to the service when the service is running, and
 * moves the highlight. Subclasses only pass their own preset.
 */
package kx.music.equalizer.player.tab;

import android.media.audiofx.PresetReverb;
import android.view.View;

import kx.music.equalizer.player.MusicService;

/** Chooses the large hall reverb; the other reverb buttons choose theirs the same way. */
class LargeHallClickListener implements View.OnClickListener {

    private final MainTabActivity activity;
    private final short preset;

    LargeHallClickListener(MainTabActivity activity) {
        this(activity, PresetReverb.PRESET_LARGEHALL);
    }

    LargeHallClickListener(MainTabActivity activity, short preset) {
        this.activity = activity;
        this.preset = preset;
    }

    @Override
    public void onClick(View v) {
        activity.reverbPreset = preset;
        if (MusicService.instance != null) {
            MusicService.instance.setReverbPreset(activity.reverbPreset);
        }
        // The highlight follows the stored preset whether or not the service took it.
        activity.updateReverbHighlight(activity.reverbPreset);
    }
}
