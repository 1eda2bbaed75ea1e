/*
 * Scales the user's drags on the volume bar to the music stream's volume range and sets that
 * volume with no flags.
 */
package kx.music.equalizer.player.tab;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

/** The volume bar sets the music volume over the bar's range. */
class VolumeBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    private final MainTabActivity activity;

    VolumeBarChangeListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Changes made by code are ignored; only the user's own drags set the volume.
        if (!fromUser) {
            return;
        }
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Uses integer scaling. With a stream max of 15, a bar max of 100 and progress 50, the
        // volume is 15*50/100 = 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max * progress / bar.getMax(), 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
