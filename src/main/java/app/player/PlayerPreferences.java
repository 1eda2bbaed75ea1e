/*
 * Typed access to SharedPreferences files, with shortcuts for the "MusicPlayer" file and its play
 * mode and progress keys. The runtime type of the default or of the value picks which getter or
 * putter is used, so callers cast the returned Object to that same type.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerPreferences {
    public static Object getPreference(Context context, String name, String key, Object defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // A null default, or a type other than String, Boolean, Integer, Long or Float, skips the
        // read and returns the default unchanged.
        if (defaultValue instanceof String) {
            // If the key holds a value of another type, the SharedPreferences getter throws
            // ClassCastException.
            return sharedPreferences.getString(key, (String) defaultValue);
        }
        if (defaultValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        }
        if (defaultValue instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        }
        if (defaultValue instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultValue);
        }
        return defaultValue instanceof Float ? sharedPreferences.getFloat(key, (Float) defaultValue) : defaultValue;
    }

    public static Object getPlayerPreference(Context context, String key, Object defaultValue) {
        return getPreference(context, "MusicPlayer", key, defaultValue);
    }

    public static int getPlayMode(Context context) {
        // The default 0 is boxed to Integer, so getInt is used and the cast holds.
        return (Integer) getPlayerPreference(context, "play_mode", 0);
    }

    public static long getPlayProgress(Context context) {
        // 0L keeps the lookup on getLong; a plain 0 would take the Integer path and make this cast
        // fail.
        return (Long) getPlayerPreference(context, "play_progress", 0L);
    }

    public static void putPreference(Context context, String name, String key, Object value) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // apply writes in the background; values of any other type, and null, are dropped without
        // an error.
        if (value instanceof String) {
            sharedPreferences.edit().putString(key, (String) value).apply();
            return;
        }
        if (value instanceof Boolean) {
            sharedPreferences.edit().putBoolean(key, (Boolean) value).apply();
            return;
        }
        if (value instanceof Integer) {
            sharedPreferences.edit().putInt(key, (Integer) value).apply();
            return;
        }
        if (value instanceof Long) {
            sharedPreferences.edit().putLong(key, (Long) value).apply();
        } else if (value instanceof Float) {
            sharedPreferences.edit().putFloat(key, (Float) value).apply();
        }
    }

    public static void setPlayMode(Context context, int playMode) {
        setPlayerPreference(context, "play_mode", playMode);
    }

    public static void setPlayProgress(Context context, long progress) {
        setPlayerPreference(context, "play_progress", progress);
    }

    public static void setPlayerPreference(Context context, String key, Object value) {
        putPreference(context, "MusicPlayer", key, value);
    }
}
