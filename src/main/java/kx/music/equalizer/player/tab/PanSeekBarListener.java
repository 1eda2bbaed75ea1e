/*
 * Maps the bar's position to left and right volume factors from 0 to 1 and sends them to the
 * service.
 */
package kx.music.equalizer.player.tab;

import android.widget.SeekBar;

import kx.music.equalizer.player.MusicService;

/** The balance bar: its middle plays both sides fully, each end mutes the other side. */
class PanSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final MainTabActivity activity;

    PanSeekBarListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (!fromUser || MusicService.instance == null) {
            return;
        }
        float half = bar.getMax() / 2f;
        // Max 100, so half is 50: progress 75 gives left (100 - 75) / 50 = 0.5 and right 1;
        // progress 20 gives left 1 and right 0.4.
        float left = progress <= half ? 1f : (bar.getMax() - progress) / half;
        float right = progress >= half ? 1f : progress / half;
        MusicService.instance.setBalance(left, right);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
