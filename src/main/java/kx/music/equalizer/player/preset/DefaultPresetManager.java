/*
 * Stores equalizer presets as one JSON string under key "presets" in the "equalizer_presets"
 * preferences, each preset an object with a name and a bands array of levels. loadPresets seeds
 * the defaults on first use and parses the string back. resetPresets rebuilds the defaults from
 * the name array and the band table. savePresets writes any list, replacing what was stored.
 */
package kx.music.equalizer.player.preset;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import common.audio.equalizer.model.EqualizerPreset;
import common.audio.equalizer.preset.PresetManager;
import kx.music.equalizer.player.R;

/**
 * Presets kept as JSON in their own preferences file. The defaults are the 17 band sets that
 * MainTabActivity holds in mPresetBandValues, named by the array equalizer_preset_names.
 */
public class DefaultPresetManager implements PresetManager {

    private static final String PREFS_NAME = "equalizer_presets";
    private static final String KEY_PRESETS = "presets";

    /**
     * Each row has five levels, and row i pairs with name i of equalizer_preset_names, so that
     * array needs at least as many names as there are rows.
     */
    static final int[][] DEFAULT_BAND_VALUES = { { 300, 0, 0, 0, 300 },
            { 500, 300, -200, 400, 400 }, { 600, 0, 200, -200, 100 },
            { 0, 0, 0, 0, 0 }, { 200, 0, 0, 200, -100 },
            { 400, 100, 900, 300, 0 }, { 500, 300, 0, 100, 300 },
            { 400, 200, -200, 200, 500 }, { -100, 200, 500, 100, -200 },
            { 500, 300, -100, 300, 500 }, { 1200, 200, -400, 400, 600 },
            { 600, 0, 0, -900, 500 }, { 800, 500, -200, 0, 0 },
            { 200, 400, 200, 600, 500 }, { 600, 0, 300, 100, 600 },
            { -600, 200, 600, 400, -500 }, { 600, 0, 400, 200, -900 } };

    private final SharedPreferences prefs;

    public DefaultPresetManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public List<EqualizerPreset> loadPresets(Context context) {
        // The first load stores the defaults.
        if (!prefs.contains(KEY_PRESETS)) {
            // The apply inside savePresets updates the in-memory preferences at once, so the read
            // below already sees the defaults.
            resetPresets(context);
        }
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_PRESETS, "[]"));
            List<EqualizerPreset> presets = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                JSONArray bands = object.getJSONArray("bands");
                // Band counts come from the stored array, so a preset keeps however many levels it
                // was saved with.
                int[] levels = new int[bands.length()];
                for (int j = 0; j < levels.length; j++) {
                    levels[j] = bands.getInt(j);
                }
                presets.add(new EqualizerPreset(object.getString("name"), levels));
            }
            return presets;
        } catch (JSONException e) {
            // A malformed string fails the whole load instead of returning the presets read so
            // far.
            throw new IllegalStateException("stored presets unreadable", e);
        }
    }

    @Override
    public void resetPresets(Context context) {
        String[] names = context.getResources().getStringArray(R.array.equalizer_preset_names);
        List<EqualizerPreset> presets = new ArrayList<>();
        for (int i = 0; i < DEFAULT_BAND_VALUES.length; i++) {
            // Clones each row so that later changes to a preset's levels leave the default table
            // intact.
            presets.add(new EqualizerPreset(names[i], DEFAULT_BAND_VALUES[i].clone()));
        }
        savePresets(context, presets);
    }

    @Override
    public void savePresets(Context context, List<EqualizerPreset> presets) {
        JSONArray array = new JSONArray();
        try {
            for (EqualizerPreset preset : presets) {
                JSONArray bands = new JSONArray();
                for (int level : preset.getBandLevels()) {
                    bands.put(level);
                }
                array.put(new JSONObject().put("name", preset.getName()).put("bands", bands));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Overwrites the whole stored list, so presets missing from the argument are dropped.
        prefs.edit().putString(KEY_PRESETS, array.toString()).apply();
    }
}
