/*
 * Stores equalizer presets in one SQLite table, each row holding a name and its band levels joined
 * into a comma-separated string, and turns rows back into Preset objects. Each public method opens
 * the database, does one operation and then closes the helper.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import effect.EffectConstants;
import effect.R;
import model.Preset;

/**
 * The saved equalizer presets (SQLite). A new database starts with the six built-in presets, ids
 * 1-6, in the order of the effect list.
 */
public class PresetDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "presets";

    /**
     * Application context, so the helper does not hold on to an activity.
     */
    private final Context context;

    public PresetDatabase(Context context) {
        super(context, "presets.db", null, 1);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, levels TEXT NOT NULL)");
        // Names are paired with levels by index, so effect_names needs at least six entries in the
        // same order as the array below.
        String[] names = context.getResources().getStringArray(R.array.effect_names);
        int[][] levels = {EffectConstants.getPresetFlat(), EffectConstants.getPresetPop(),
                EffectConstants.getPresetRock(), EffectConstants.getPresetJazz(),
                EffectConstants.getPresetClassical(), EffectConstants.getPresetBass()};
        for (int i = 0; i < levels.length; i++) {
            db.insert(TABLE, null, values(names[i], levels[i]));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Preset> getPresets() {
        List<Preset> presets = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id", "name", "levels"},
                null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                Preset preset = new Preset();
                preset.setId(cursor.getInt(0));
                preset.setName(cursor.getString(1));
                // Parses text such as "0,300,-200" into {0, 300, -200}; any part that is not an
                // integer makes parseInt throw NumberFormatException.
                String[] saved = cursor.getString(2).split(",");
                int[] levels = new int[saved.length];
                for (int i = 0; i < saved.length; i++) {
                    levels[i] = Integer.parseInt(saved[i]);
                }
                preset.setBandLevels(levels);
                presets.add(preset);
            }
        } finally {
            // Runs after try-with-resources has closed the cursor, then closes the helper's
            // database.
            close();
        }
        return presets;
    }

    /** Returns the new preset's id, or -1 when it could not be stored. */
    public int insert(Preset preset) {
        try {
            // SQLiteDatabase.insert returns the new row id as a long, or -1 on failure, and the
            // result is narrowed to int here.
            return (int) getWritableDatabase().insert(TABLE, null,
                    values(preset.getName(), preset.getBandLevels()));
        } finally {
            close();
        }
    }

    public void rename(int id, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The id is bound as a ? argument; when no row has that id, the table is left unchanged.
        getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
        close();
    }

    public void delete(int id) {
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
        close();
    }

    private static ContentValues values(String name, int[] levels) {
        StringBuilder saved = new StringBuilder();
        for (int i = 0; i < levels.length; i++) {
            // A separator goes before every level except the first, e.g. {0, 300, -200} becomes
            // "0,300,-200", the form that getPresets splits.
            saved.append(i == 0 ? "" : ",").append(levels[i]);
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("levels", saved.toString());
        return values;
    }
}
