package common.audio.equalizer.preset;

import android.content.Context;

import java.util.List;

import common.audio.equalizer.model.EqualizerPreset;

/** Keeps the equalizer presets. */
public interface PresetManager {

    /** The stored presets; throws when what is stored cannot be read. */
    List<EqualizerPreset> loadPresets(Context context);

    /** Replaces the stored presets with the defaults. */
    void resetPresets(Context context);

    void savePresets(Context context, List<EqualizerPreset> presets);
}
