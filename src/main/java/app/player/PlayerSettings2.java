/*
 * Caches the player's option flags and shake threshold in one shared instance, which reads and
 * writes PlayerPreferences under fixed keys. load fills the fields from storage, using the default
 * given beside each key when nothing is stored. Each setter changes its field and saves it at
 * once, so the getters never read storage. Before load runs, the getters return Java defaults
 * (false and 0) rather than the defaults passed in load.
 */
package app.player;

import android.content.Context;

public class PlayerSettings2 {
    private static PlayerSettings2 instance;

    private boolean autoPlay;
    private boolean autoSkip;
    private boolean bluetoothEnabled;
    private boolean fadeEnabled;
    private boolean headsetIn;
    private boolean headsetOut;
    private boolean lockscreenAlbum;
    private boolean lockscreenEnabled;
    private boolean lyricEnabled;
    private boolean shakeEnabled;
    private int shakeThreshold;
    private boolean swipeBackEnabled;
    private boolean vibrationEnabled;
    private boolean visualizerEnabled;

    /**
     * Creates the instance on first use; it holds no stored values until load is called.
     */
    public static PlayerSettings2 getInstance() {
        if (instance == null) {
            synchronized (PlayerSettings2.class) {
                instance = new PlayerSettings2();
            }
        }
        return instance;
    }

    /**
     * The casts expect PlayerPreferences to return the same boxed type as the default passed in,
     * Boolean for flags and Integer for the threshold; any other type throws ClassCastException.
     */
    public void load(Context context) {
        shakeEnabled = (Boolean) PlayerPreferences.getPlayerPreference(context, "enable_shake", false);
        shakeThreshold = (Integer) PlayerPreferences.getPlayerPreference(context, "shake_threshold", 80);
        swipeBackEnabled = (Boolean) PlayerPreferences.getPlayerPreference(context, "enable_swipe_back", true);
        vibrationEnabled = (Boolean) PlayerPreferences.getPlayerPreference(context, "enable_vibration", true);
        visualizerEnabled = (Boolean) PlayerPreferences.getPlayerPreference(context, "enable_visualizer", true);
        lyricEnabled = (Boolean) PlayerPreferences.getPlayerPreference(context, "enable_lyric", true);
        lockscreenEnabled = (Boolean) PlayerPreferences.getPlayerPreference(context, "enable_lockscreen", false);
        lockscreenAlbum = (Boolean) PlayerPreferences.getPlayerPreference(context, "lockscreen_album", true);
        fadeEnabled = (Boolean) PlayerPreferences.getPlayerPreference(context, "enable_fade", true);
        bluetoothEnabled = (Boolean) PlayerPreferences.getPlayerPreference(context, "enable_bluetooth", true);
        autoSkip = (Boolean) PlayerPreferences.getPlayerPreference(context, "auto_skip", false);
        autoPlay = (Boolean) PlayerPreferences.getPlayerPreference(context, "auto_play", false);
        headsetOut = (Boolean) PlayerPreferences.getPlayerPreference(context, "headset_out", true);
        headsetIn = (Boolean) PlayerPreferences.getPlayerPreference(context, "headset_in", false);
    }

    /**
     * Each setter uses the same key as load, so a saved value is what the next load reads back.
     */
    public void setBluetoothEnabled(Context context, boolean enabled) {
        bluetoothEnabled = enabled;
        PlayerPreferences.setPlayerPreference(context, "enable_bluetooth", enabled);
    }

    public void setFadeEnabled(Context context, boolean enabled) {
        fadeEnabled = enabled;
        PlayerPreferences.setPlayerPreference(context, "enable_fade", enabled);
    }

    public void setLockscreenEnabled(Context context, boolean enabled) {
        lockscreenEnabled = enabled;
        PlayerPreferences.setPlayerPreference(context, "enable_lockscreen", enabled);
    }

    public void setLyricEnabled(Context context, boolean enabled) {
        lyricEnabled = enabled;
        PlayerPreferences.setPlayerPreference(context, "enable_lyric", enabled);
    }

    public void setShakeEnabled(Context context, boolean enabled) {
        shakeEnabled = enabled;
        PlayerPreferences.setPlayerPreference(context, "enable_shake", enabled);
    }

    public void setSwipeBackEnabled(Context context, boolean enabled) {
        swipeBackEnabled = enabled;
        PlayerPreferences.setPlayerPreference(context, "enable_swipe_back", enabled);
    }

    public void setVibrationEnabled(Context context, boolean enabled) {
        vibrationEnabled = enabled;
        PlayerPreferences.setPlayerPreference(context, "enable_vibration", enabled);
    }

    public void setVisualizerEnabled(Context context, boolean enabled) {
        visualizerEnabled = enabled;
        PlayerPreferences.setPlayerPreference(context, "enable_visualizer", enabled);
    }

    public void setLockscreenAlbum(Context context, boolean show) {
        lockscreenAlbum = show;
        PlayerPreferences.setPlayerPreference(context, "lockscreen_album", show);
    }

    /**
     * Saved under shake_threshold, so getShakeThreshold and the next load return this same value.
     */
    public void setShakeThreshold(Context context, int sensitivity) {
        shakeThreshold = sensitivity;
        PlayerPreferences.setPlayerPreference(context, "shake_threshold", sensitivity);
    }

    public int getShakeThreshold() {
        return shakeThreshold;
    }

    public boolean isBluetoothEnabled() {
        return bluetoothEnabled;
    }

    public boolean isFadeEnabled() {
        return fadeEnabled;
    }

    public boolean isLockscreenEnabled() {
        return lockscreenEnabled;
    }

    public boolean isLyricEnabled() {
        return lyricEnabled;
    }

    public boolean isShakeEnabled() {
        return shakeEnabled;
    }

    public boolean isSwipeBackEnabled() {
        return swipeBackEnabled;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public boolean isVisualizerEnabled() {
        return visualizerEnabled;
    }

    public boolean isLockscreenAlbum() {
        return lockscreenAlbum;
    }
}
