/*
 * Toggles the activity's equalizerEnabled flag and pushes it to the service when the service is
 * running.
 */
package kx.music.equalizer.player.tab;

import android.view.View;

import kx.music.equalizer.player.MusicService;

/** Turns the equalizer, bass boost and surround on or off together. */
class EffectButtonClickListener implements View.OnClickListener {

    private final MainTabActivity activity;

    EffectButtonClickListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.equalizerEnabled = !activity.equalizerEnabled;
        if (MusicService.instance != null) {
            MusicService.instance.setEffectsEnabled(activity.equalizerEnabled);
        }
        // The button follows the flag even with no service running.
        activity.mEffectButton.setSelected(activity.equalizerEnabled);
    }
}
