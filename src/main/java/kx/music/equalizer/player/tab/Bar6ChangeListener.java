/*
 * Sets the service's virtualizer strength from the bar when the user moves it.
 */
package kx.music.equalizer.player.tab;

import android.media.audiofx.Virtualizer;
import android.widget.SeekBar;

import kx.music.equalizer.player.MusicService;

/** The sixth bar sets the surround (virtualizer) strength, 0 to 1000 over the bar's range. */
class Bar6ChangeListener implements SeekBar.OnSeekBarChangeListener {

    private final MainTabActivity activity;

    Bar6ChangeListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Skips changes made from code and times when the service is not running.
        if (!fromUser || MusicService.instance == null) {
            return;
        }
        Virtualizer virtualizer = MusicService.instance.getVirtualizer();
        if (virtualizer != null) {
            // Multiplying before dividing keeps precision: progress 40 of 100 gives 400, and max
            // gives the full 1000.
            virtualizer.setStrength((short) (1000 * progress / bar.getMax()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
