/*
 * Holds one shared playback speed and pitch in memory, both 1 by default, and backs them with
 * shared preferences. load copies the stored values in, falling back to 1. Each setter updates the
 * field and saves the value.
 */
package app.ui.callback;

import android.content.Context;

import kx.music.equalizer.player.lrc.SharedPrefsUtil;

public class PlaybackSpeedSettings {
    public float speed = 1f;
    public float pitch = 1f;

    private static PlaybackSpeedSettings instance;

    public static PlaybackSpeedSettings getInstance() {
        if (instance == null) {
            synchronized (PlaybackSpeedSettings.class) {
                instance = new PlaybackSpeedSettings();
            }
        }
        return instance;
    }

    /**
     * Until this runs, both fields keep their defaults of 1, whatever is stored.
     */
    public void load(Context context) {
        speed = (float) SharedPrefsUtil.get(context, "KEY_SPEED_VALUE", 1f);
        pitch = (float) SharedPrefsUtil.get(context, "KEY_PITCH_VALUE", 1f);
    }

    public void setPitch(Context context, float pitch) {
        // The field changes before the preference is written, so readers see the new value at
        // once.
        this.pitch = pitch;
        SharedPrefsUtil.put(context, "KEY_PITCH_VALUE", pitch);
    }

    public void setSpeed(Context context, float speed) {
        this.speed = speed;
        SharedPrefsUtil.put(context, "KEY_SPEED_VALUE", speed);
    }
}
