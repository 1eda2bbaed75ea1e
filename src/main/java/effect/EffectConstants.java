package effect;

import android.content.Context;

/**
 * Fixed data of the sound effects: the broadcast actions, the six built-in presets (band levels in
 * steps of 1 dB from flat, one per band), the band labels, the volume boost names and the colours
 * of the preset labels. The player reports its audio session here with {@link #notifyPlayback}.
 */
public class EffectConstants {

    /** Band levels run from -MAX_STEPS to MAX_STEPS; each step is 100 millibels (1 dB). */
    public static final int MAX_STEPS = 15;

    // the centre frequencies of the platform equalizer's five bands
    private static final String[] EQUALIZER_LABELS = {"60Hz", "230Hz", "910Hz", "3.6kHz", "14kHz"};

    /**
     * Each preset has one step per band, five here to match EQUALIZER_LABELS, within
     * -MAX_STEPS..MAX_STEPS. Pop, for example, cuts 60Hz by 1 dB and lifts 910Hz by 5 dB.
     */
    private static final int[] PRESET_FLAT = {0, 0, 0, 0, 0};
    private static final int[] PRESET_POP = {-1, 2, 5, 1, -2};
    private static final int[] PRESET_ROCK = {5, 3, -1, 3, 5};
    private static final int[] PRESET_JAZZ = {4, 2, -2, 2, 5};
    private static final int[] PRESET_CLASSICAL = {5, 3, -2, 4, 4};
    private static final int[] PRESET_BASS = {6, 4, 0, 0, 0};

    // index = preset id: 0 is the custom preset, 1-6 the built-in ones as PresetDatabase stores them
    private static final int[] LEFT_PRESET_COLORS = {
            0xFF9E9E9E, 0xFF26A69A, 0xFFEC407A, 0xFFEF5350, 0xFFFFA726, 0xFF5C6BC0, 0xFF8D6E63};
    // index = volume boost level
    private static final int[] RIGHT_PRESET_COLORS = {0xFF9E9E9E, 0xFF66BB6A, 0xFFFFA726, 0xFFEF5350};

    public static String getEnableAction(Context context) {
        // Actions include the package name, so receivers must build them with these same methods.
        return context.getPackageName() + ".effect.ENABLE";
    }

    public static String getVolumeAction(Context context) {
        return context.getPackageName() + ".effect.VOLUME";
    }

    /** Sent when the volume boost is switched (extra "enable"); without it the volume bar shows the stream volume. */
    public static String getVolumeBoostAction(Context context) {
        return context.getPackageName() + ".effect.VOLUME_BOOST";
    }

    /** Sent when the reverb is reset from outside the player screen. */
    public static String getReverbResetAction(Context context) {
        return context.getPackageName() + ".effect.REVERB_RESET";
    }

    public static int[] getPresetFlat() {
        // These getters return copies, so callers may change the levels without altering the
        // built-in presets.
        return PRESET_FLAT.clone();
    }

    public static int[] getPresetPop() {
        return PRESET_POP.clone();
    }

    public static int[] getPresetRock() {
        return PRESET_ROCK.clone();
    }

    public static int[] getPresetJazz() {
        return PRESET_JAZZ.clone();
    }

    public static int[] getPresetClassical() {
        return PRESET_CLASSICAL.clone();
    }

    public static int[] getPresetBass() {
        return PRESET_BASS.clone();
    }

    public static int getBandCount() {
        return EQUALIZER_LABELS.length;
    }

    public static String[] getEqualizerLabels() {
        // This returns the shared array itself, so writing to it changes the labels for every
        // caller. The colour getters below do the same.
        return EQUALIZER_LABELS;
    }

    public static String[] getVolumePresetNames(Context context) {
        return context.getResources().getStringArray(R.array.effect_volume_names);
    }

    public static int[] getLeftPresetColors() {
        return LEFT_PRESET_COLORS;
    }

    public static int[] getRightPresetColors() {
        return RIGHT_PRESET_COLORS;
    }

    /**
     * Called by the player with the song it plays and its audio session: the effects are moved to
     * that session. Title, artist and the play state are not needed by the effects.
     */
    public static void notifyPlayback(Context context, String title, String artist, int audioSessionId,
                                      boolean playing) {
        // Only the session is used. attach ignores 0 and the session it already holds.
        EffectTracker.attach(context, audioSessionId);
    }
}
