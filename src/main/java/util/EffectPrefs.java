/*
 * Stores the effect levels in one private SharedPreferences file, each under its own key, and
 * every getter falls back to 0 when nothing is saved. The band levels go in as one comma-separated
 * string, while the other levels are plain ints. Setters use apply, so the write is queued and the
 * new value reads back at once from memory.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import effect.EffectConstants;

/**
 * The saved levels of adjust mode: the equalizer bands (steps from flat), bass and treble
 * (0-1000) and the volume boost level (an index into the volume names).
 */
public class EffectPrefs {

    private static final String PREFS = "effect_prefs";

    public static int[] getBandLevels(Context context) {
        // The array always has the current band count, whatever was saved: missing entries stay 0
        // and extra ones are ignored, so with 5 bands a saved "0,15" reads as {0, 15, 0, 0, 0}.
        int[] levels = new int[EffectConstants.getBandCount()];
        String saved = prefs(context).getString("band_levels", null);
        if (saved != null) {
            String[] values = saved.split(",");
            for (int i = 0; i < levels.length && i < values.length; i++) {
                // A non-numeric entry makes parseInt throw NumberFormatException.
                levels[i] = Integer.parseInt(values[i]);
            }
        }
        return levels;
    }

    public static void setBandLevels(Context context, int[] levels) {
        StringBuilder saved = new StringBuilder();
        for (int i = 0; i < levels.length; i++) {
            // Commas go only between values: {0, 15, 0} is saved as "0,15,0".
            saved.append(i == 0 ? "" : ",").append(levels[i]);
        }
        prefs(context).edit().putString("band_levels", saved.toString()).apply();
    }

    public static int getBassLevel(Context context) {
        return prefs(context).getInt("bass_level", 0);
    }

    public static void setBassLevel(Context context, int level) {
        prefs(context).edit().putInt("bass_level", level).apply();
    }

    public static int getTrebleLevel(Context context) {
        return prefs(context).getInt("treble_level", 0);
    }

    public static void setTrebleLevel(Context context, int level) {
        prefs(context).edit().putInt("treble_level", level).apply();
    }

    public static int getVolumeLevel(Context context) {
        return prefs(context).getInt("volume_level", 0);
    }

    public static void setVolumeLevel(Context context, int level) {
        prefs(context).edit().putInt("volume_level", level).apply();
    }

    /** The player screen's surround strength, 0-1000. */
    public static int getVirtualLevel(Context context) {
        return prefs(context).getInt("virtual_level", 0);
    }

    public static void setVirtualLevel(Context context, int level) {
        prefs(context).edit().putInt("virtual_level", level).apply();
    }

    /** The player screen's reverb: 0 none, 1-6 small room to plate (PresetReverb's presets). */
    public static int getReverb(Context context) {
        return prefs(context).getInt("reverb", 0);
    }

    public static void setReverb(Context context, int reverb) {
        prefs(context).edit().putInt("reverb", reverb).apply();
    }

    /**
     * Every accessor opens the same file by name, so all of them share one store.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
