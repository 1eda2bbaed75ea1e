package common.audio.equalizer.model;

/** A named set of equalizer band levels in millibels, one per band. */
public class EqualizerPreset {

    private final String name;
    private final int[] bandLevels;

    public EqualizerPreset(String name, int[] bandLevels) {
        this.name = name;
        // The array is kept as given, not copied, so the caller's later changes show through.
        this.bandLevels = bandLevels;
    }

    public String getName() {
        return name;
    }

    public int[] getBandLevels() {
        return bandLevels;
    }
}
