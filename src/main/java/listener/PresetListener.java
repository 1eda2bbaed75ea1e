package listener;

import model.Preset;

/** Told by the preset dialogs what they changed; index is the preset's place in the shown list. */
public interface PresetListener {

    void onPresetRenamed(int index, Preset preset, String name);

    void onPresetAdded(Preset preset);

    void onPresetDeleted(int index, Preset preset);
}
