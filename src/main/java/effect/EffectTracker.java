/*
 * Keeps one set of platform audio effects on the current audio session, with the latest levels in
 * static fields shared by every caller. attach creates the effects for a new session and loads the
 * saved levels; each change method stores its value and calls apply, which pushes the whole state
 * onto the effects. Effects the device cannot create stay null and are skipped. In plain mode only
 * the equalizer can be on; the other effects are switched off.
 */
package effect;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import java.util.Arrays;

import kx.music.equalizer.player.util.Logger;
import util.EffectPrefs;
import util.EffectSettings;

/**
 * Applies the sound effects to the playing audio session through android.media.audiofx: an
 * Equalizer for the bands (treble lifts the top band), BassBoost for bass and LoudnessEnhancer for
 * the volume boost. The screens report each change here; the session comes from
 * {@link EffectConstants#notifyPlayback}. In adjust mode the adjusted levels apply while
 * adjustEnabled is on; in plain mode the selected preset's bands apply while effectEnabled is on.
 */
public class EffectTracker {

    private static final String TAG = "EffectTracker";
    private static final int STEP_MB = 100;          // one band step in millibels
    private static final int TREBLE_MAX_MB = 1000;   // treble 1000 lifts the top band by 10 dB
    private static final int VOLUME_STEP_MB = 300;   // each volume boost level adds 3 dB

    private static int audioSession;                 // 0: no session yet
    private static Equalizer equalizer;
    private static BassBoost bassBoost;
    private static LoudnessEnhancer loudnessEnhancer;
    private static Virtualizer virtualizer;
    private static PresetReverb presetReverb;

    private static int[] bandLevels = new int[EffectConstants.getBandCount()];
    private static int bass;
    private static int treble;
    private static int volume;
    private static int virtual;   // the player screen's surround, 0-1000
    private static int reverb;    // the player screen's reverb, a PresetReverb preset (0: none)
    private static boolean enabled;

    /** Moves the effects to a new audio session, with the saved levels. */
    static void attach(Context context, int session) {
        // Session 0 is no session, and the same session already has its effects; both return
        // before anything is released or read.
        if (session == 0 || session == audioSession) {
            return;
        }
        // The old session's effects are released and cleared before new ones are made, so only one
        // set is held.
        release();
        audioSession = session;
        EffectSettings.init(context);
        // The mode and all levels are read again from the stored settings, replacing anything set
        // for the previous session.
        enabled = EffectSettings.getInstance().adjustEnabled;
        bandLevels = EffectPrefs.getBandLevels(context);
        bass = EffectPrefs.getBassLevel(context);
        treble = EffectPrefs.getTrebleLevel(context);
        volume = EffectPrefs.getVolumeLevel(context);
        virtual = EffectPrefs.getVirtualLevel(context);
        reverb = EffectPrefs.getReverb(context);
        try {
            equalizer = new Equalizer(0, session);
        } catch (RuntimeException e) {
            Logger.logError(TAG, "no equalizer: " + e);
        }
        try {
            bassBoost = new BassBoost(0, session);
        } catch (RuntimeException e) {
            Logger.logError(TAG, "no bass boost: " + e);
        }
        try {
            loudnessEnhancer = new LoudnessEnhancer(session);
        } catch (RuntimeException e) {
            Logger.logError(TAG, "no loudness enhancer: " + e);
        }
        // Both share one try: if the virtualizer fails, the reverb is never created and stays
        // null; if only the reverb fails, the virtualizer is kept.
        try {
            virtualizer = new Virtualizer(0, session);
            presetReverb = new PresetReverb(0, session);
        } catch (RuntimeException e) {
            Logger.logError(TAG, "no virtualizer or reverb: " + e);
        }
        apply();
    }

    private static void release() {
        if (equalizer != null) {
            equalizer.release();
        }
        if (bassBoost != null) {
            bassBoost.release();
        }
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
        }
        if (virtualizer != null) {
            virtualizer.release();
        }
        if (presetReverb != null) {
            presetReverb.release();
        }
        virtualizer = null;
        presetReverb = null;
        equalizer = null;
        bassBoost = null;
        loudnessEnhancer = null;
    }

    public static void onBandLevelsChanged(int[] levels) {
        // A copy, so later changes to the caller's array do not reach the effects until they are
        // reported again.
        bandLevels = Arrays.copyOf(levels, levels.length);
        apply();
    }

    public static void onBandLevelChanged(int band, int level) {
        if (band < bandLevels.length) {
            bandLevels[band] = level;
        }
        apply();
    }

    public static void onBassChanged(int level) {
        bass = level;
        apply();
    }

    public static void onTrebleChanged(int level) {
        treble = level;
        apply();
    }

    public static void onVolumeChanged(int level) {
        volume = level;
        apply();
    }

    public static void onVirtualChanged(int level) {
        virtual = level;
        apply();
    }

    public static void onReverbChanged(int preset) {
        reverb = preset;
        apply();
    }

    /** Adjust mode turned on or off. */
    public static void onEnabledChanged(boolean enabled) {
        EffectTracker.enabled = enabled;
        apply();
    }

    /** Plain mode: the selected effect or its switch changed in EffectSettings. */
    public static void onEffectChanged() {
        apply();
    }

    private static void apply() {
        EffectSettings settings = EffectSettings.getInstance();
        // null means the equalizer goes off; the adjusted levels win over the plain-mode preset.
        int[] levels = null;
        if (enabled) {
            levels = bandLevels;
        } else if (settings.effectEnabled) {
            levels = presetLevels(settings.selectedPreset);
        }
        // One try covers every effect, so a failure on one skips those after it until the next
        // apply.
        try {
            if (equalizer != null) {
                if (levels != null) {
                    // Uses the smaller of the device's band count and the level count, so extra
                    // levels are ignored and extra bands keep their current level.
                    int bands = Math.min(equalizer.getNumberOfBands(), levels.length);
                    for (int i = 0; i < bands; i++) {
                        // Steps become millibels, and in adjust mode treble is added to the top
                        // band before clamping. Level 3 with treble 500 gives 300 + 500 = 800;
                        // level 14 with treble 1000 gives 2400, which is clamped to 1500.
                        int level = levels[i] * STEP_MB;
                        if (enabled && i == bands - 1) {
                            level += treble * TREBLE_MAX_MB / 1000;
                        }
                        int max = EffectConstants.MAX_STEPS * STEP_MB;
                        equalizer.setBandLevel((short) i, (short) Math.max(-max, Math.min(max, level)));
                    }
                }
                // Switched on only when there were levels, so plain mode with the switch off, or
                // an unknown preset, turns it off.
                equalizer.setEnabled(levels != null);
            }
            if (bassBoost != null) {
                // Strength is updated only in adjust mode; setEnabled still runs in both modes,
                // turning the effect off outside adjust mode or at zero.
                if (enabled) {
                    bassBoost.setStrength((short) bass);
                }
                bassBoost.setEnabled(enabled && bass > 0);
            }
            if (loudnessEnhancer != null) {
                if (enabled) {
                    // Level 2 asks for a 600 millibel target gain; level 0 leaves the enhancer
                    // off.
                    loudnessEnhancer.setTargetGain(volume * VOLUME_STEP_MB);
                }
                loudnessEnhancer.setEnabled(enabled && volume > 0);
            }
            if (virtualizer != null) {
                if (enabled) {
                    virtualizer.setStrength((short) virtual);
                }
                virtualizer.setEnabled(enabled && virtual > 0);
            }
            if (presetReverb != null) {
                if (enabled) {
                    presetReverb.setPreset((short) reverb);
                }
                presetReverb.setEnabled(enabled && reverb > 0);
            }
        } catch (RuntimeException e) {
            // the session's player may be gone
            Logger.logError(TAG, "cannot apply effects: " + e);
        }
    }

    /**
     * Maps a built-in preset's place in the list to a fresh copy of its levels: position 2 gives
     * {5, 3, -1, 3, 5}. Any position outside 0-5 yields null, which turns the equalizer off.
     */
    private static int[] presetLevels(int position) {
        switch (position) {
            case 0:
                return EffectConstants.getPresetFlat();
            case 1:
                return EffectConstants.getPresetPop();
            case 2:
                return EffectConstants.getPresetRock();
            case 3:
                return EffectConstants.getPresetJazz();
            case 4:
                return EffectConstants.getPresetClassical();
            case 5:
                return EffectConstants.getPresetBass();
            default:
                return null;
        }
    }
}
