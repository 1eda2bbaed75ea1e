/*
 * Typed wrappers over the default SharedPreferences that dispatch on the runtime class of the
 * value, with the scan filter time as the one named setting.
 */
package kx.music.equalizer.player.lrc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes a setting in the default preferences; the type of the default (or of the value
 * put) picks the preference type.
 */
public final class SharedPrefsUtil {

    /**
     * The stored value must have the type the default picks: reading an int key with a Long
     * default makes SharedPreferences throw ClassCastException.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // Any other default, such as a Double 2.5, is read as the string "2.5". A null default
        // returns null when the key is absent.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A Double 3.5 is stored as the string "3.5". A null value removes the key, as
            // putString(key, null) does.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    /** The music scan's shortest track length kept, in seconds (ScanFilterMusicActivity). */
    public static int getFilterTime(Context context) {
        return (Integer) get(context, "scan_filter_time", 30);
    }

    public static void setFilterTime(Context context, int seconds) {
        put(context, "scan_filter_time", seconds);
    }

    private SharedPrefsUtil() {
    }
}
