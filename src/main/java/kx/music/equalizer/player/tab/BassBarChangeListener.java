/*
 * Sets the service's bass boost strength from the bar when the user moves it.
 */
package kx.music.equalizer.player.tab;

import android.media.audiofx.BassBoost;
import android.widget.SeekBar;

import kx.music.equalizer.player.MusicService;

/** The bass bar sets the bass boost strength, 0 to 1000 over the bar's range. */
class BassBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    private final MainTabActivity activity;

    BassBarChangeListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (!fromUser || MusicService.instance == null) {
            return;
        }
        BassBoost bassBoost = MusicService.instance.getBassBoost();
        if (bassBoost != null) {
            // Progress 25 of 100 gives 250; multiplying first stops small values from truncating
            // to 0.
            bassBoost.setStrength((short) (1000 * progress / bar.getMax()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
