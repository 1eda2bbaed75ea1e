/*
 * Turns a band bar's progress into a level that is written to both the activity's bandLevels and
 * the service's equalizer. It also marks the preset as changed by the user, and it ticks by
 * tracking the last band and tenth in the activity.
 */
package kx.music.equalizer.player.tab;

import android.media.audiofx.Equalizer;
import android.widget.SeekBar;

import app.player.PlayerSettings2;
import kx.music.equalizer.player.MusicService;

/**
 * A band bar sets its equalizer band: the bar's whole range spans the equalizer's level range.
 * The phone ticks each time the bar crosses a tenth of its range.
 */
class BandLevelChangeListener implements SeekBar.OnSeekBarChangeListener {

    private final MainTabActivity activity;
    private final int band;

    BandLevelChangeListener(MainTabActivity activity, int band) {
        this.activity = activity;
        this.band = band;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user moves count, so setting a bar from code does not write back to the equalizer.
        if (!fromUser || MusicService.instance == null) {
            return;
        }
        Equalizer equalizer = MusicService.instance.getEqualizer();
        if (equalizer == null || band >= equalizer.getNumberOfBands()) {
            return;
        }
        short[] range = equalizer.getBandLevelRange();
        // Range -1500 to 1500 millibels, max 100, progress 25: -1500 + 3000 * 25 / 100 = -750.
        int level = range[0] + (range[1] - range[0]) * progress / bar.getMax();
        activity.bandLevels[band] = level;
        equalizer.setBandLevel((short) band, (short) level);
        activity.presetChanged = true;
        activity.userPresetMode = true;
        // Progress 25 of 100 is tenth 2. Changing band also ticks even in the same tenth.
        int step = progress * 10 / bar.getMax();
        if (PlayerSettings2.getInstance().isVibrationEnabled() && (band != activity.lastEqIndex || step != activity.lastEqStep)) {
            activity.vibrator.vibrate(10);
        }
        activity.lastEqIndex = band;
        activity.lastEqStep = step;
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
