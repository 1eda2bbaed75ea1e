/*
 * Holds the player's user settings in memory as one process-wide instance and mirrors them into
 * the "MusicPlayer" preferences. loadSettings must run before the fields hold saved values; until
 * then they keep their initial values, which match the read defaults. Each setter updates the
 * field first and then saves it, and setPlayMode also shows a toast naming the new mode.
 */
package app.player;

import android.content.Context;

import app.res.Strings;
import app.util.ToastUtil;

public class PlayerSettings {
    private static PlayerSettings instance;
    public int lastAddWeek = 2;
    public boolean isClickMarquee = false;
    public boolean isClickSlide = false;
    public boolean isClickHotapp = false;
    /**
     * Play mode index from 0 to 3, stepped by cyclePlayMode and announced by setPlayMode.
     */
    public int playMode = 0;
    public boolean openFloating = false;
    public boolean showLyric = false;
    public boolean lockLyric = false;

    public static PlayerSettings getInstance() {
        if (instance == null) {
            synchronized (PlayerSettings.class) {
                instance = new PlayerSettings();
            }
        }
        return instance;
    }

    public void cyclePlayMode(Context context) {
        // Steps through modes 0 to 3 and wraps around: mode 3 becomes (3 + 1) % 4 = 0.
        setPlayMode(context, (this.playMode + 1) % 4);
    }

    public void loadSettings(Context context) {
        // getPlayMode reads the same play_mode key that setPlayMode writes.
        this.playMode = PlayerPreferences.getPlayMode(context);
        // Each default here must match the Java type stored for that key, or the cast fails.
        this.lastAddWeek = (Integer) PlayerPreferences.getPlayerPreference(context, "last_add_week", 2);
        this.isClickMarquee = (Boolean) PlayerPreferences.getPlayerPreference(context, "is_click_marquee", false);
        this.isClickSlide = (Boolean) PlayerPreferences.getPlayerPreference(context, "is_click_slide", false);
        this.isClickHotapp = (Boolean) PlayerPreferences.getPlayerPreference(context, "is_click_hotapp", false);
        this.openFloating = (Boolean) PlayerPreferences.getPlayerPreference(context, "open_floating", false);
        this.showLyric = (Boolean) PlayerPreferences.getPlayerPreference(context, "show_lyric", false);
        this.lockLyric = (Boolean) PlayerPreferences.getPlayerPreference(context, "lock_lyric", false);
    }

    public void markHotappClicked(Context context) {
        // Written only once; later calls return without touching storage.
        if (this.isClickHotapp) {
            return;
        }
        this.isClickHotapp = true;
        PlayerPreferences.setPlayerPreference(context, "is_click_hotapp", true);
    }

    public void markMarqueeClicked(Context context) {
        // Same write-once pattern as markHotappClicked.
        if (this.isClickMarquee) {
            return;
        }
        this.isClickMarquee = true;
        PlayerPreferences.setPlayerPreference(context, "is_click_marquee", true);
    }

    public void markSlideClicked(Context context) {
        if (this.isClickSlide) {
            return;
        }
        this.isClickSlide = true;
        PlayerPreferences.setPlayerPreference(context, "is_click_slide", true);
    }

    public void setLastAddWeek(Context context, int lastAddWeek) {
        // The in-memory value changes at once, even though apply saves it later.
        this.lastAddWeek = lastAddWeek;
        PlayerPreferences.setPlayerPreference(context, "last_add_week", lastAddWeek);
    }

    public void setLockLyric(Context context, boolean lockLyric) {
        this.lockLyric = lockLyric;
        PlayerPreferences.setPlayerPreference(context, "lock_lyric", lockLyric);
    }

    public void setOpenFloating(Context context, boolean openFloating) {
        this.openFloating = openFloating;
        PlayerPreferences.setPlayerPreference(context, "open_floating", openFloating);
    }

    public void setPlayMode(Context context, int playMode) {
        this.playMode = playMode;
        PlayerPreferences.setPlayMode(context, playMode);
        // Values 0 to 3 each have a toast; any other value is still saved, but with no toast.
        if (playMode == 0) {
            ToastUtil.show(context, Strings.play_mode_zero);
            return;
        }
        if (playMode == 1) {
            ToastUtil.show(context, Strings.play_mode_one);
        } else if (playMode == 2) {
            ToastUtil.show(context, Strings.play_mode_two);
        } else {
            if (playMode != 3) {
                return;
            }
            ToastUtil.show(context, Strings.play_mode_three);
        }
    }

    public void setShowLyric(Context context, boolean showLyric) {
        this.showLyric = showLyric;
        PlayerPreferences.setPlayerPreference(context, "show_lyric", showLyric);
    }
}
