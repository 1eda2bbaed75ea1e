/*
 * Applies a tapped preset. It copies the preset's band levels into the activity's bandLevels. When
 * the playback service has an equalizer, it also pushes each clamped level to the equalizer and
 * moves the matching band bar. It then shows the preset's name, clears the user-preset and changed
 * flags, and closes the popup.
 */
package kx.music.equalizer.player.tab;

import android.media.audiofx.Equalizer;
import android.view.View;
import android.widget.AdapterView;

import common.audio.equalizer.model.EqualizerPreset;
import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.adapter.PresetListAdapter;
import kx.music.equalizer.player.view.MySeekBar;

/** Applies the chosen preset to the equalizer and its band bars. */
class PresetItemClickListener implements AdapterView.OnItemClickListener {

    private final MainTabActivity activity;
    private final PresetListAdapter adapter;

    PresetItemClickListener(MainTabActivity activity, PresetListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EqualizerPreset preset = (EqualizerPreset) adapter.getItem(position);
        int[] levels = preset.getBandLevels();
        Equalizer equalizer = MusicService.instance == null ? null : MusicService.instance.getEqualizer();
        MySeekBar[] bars = {activity.band1Bar, activity.band2Bar, activity.band3Bar, activity.band4Bar, activity.band5Bar};
        // Stops at the shorter of the preset's levels and the five bars, so at most five entries
        // of bandLevels are written.
        for (int i = 0; i < levels.length && i < bars.length; i++) {
            activity.bandLevels[i] = levels[i];
            // Without a running service, the levels are still stored in bandLevels, but no
            // equalizer band or bar is touched.
            if (equalizer != null && i < equalizer.getNumberOfBands()) {
                short[] range = equalizer.getBandLevelRange();
                // Clamps to the equalizer's range. With a range of -1500..1500 and a level of
                // 2000, the level becomes 1500. A bar with max 100 then gets (1500+1500)*100/3000
                // = 100.
                int level = Math.max(range[0], Math.min(range[1], levels[i]));
                equalizer.setBandLevel((short) i, (short) level);
                bars[i].setProgress((level - range[0]) * bars[i].getMax() / (range[1] - range[0]));
            }
        }
        activity.presetNameView.setText(preset.getName());
        activity.userPresetMode = false;
        activity.presetChanged = false;
        activity.presetPopup.dismiss();
    }
}
