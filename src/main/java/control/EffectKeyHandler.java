package control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import effect.EffectConstants;

/**
 * Key control of the effect screens: the volume keys change the music volume. When it reaches 0,
 * the screens are told to show the volume boost as off.
 */
public class EffectKeyHandler {

    private final Activity activity;
    private final AudioManager audioManager;

    public EffectKeyHandler(Activity activity) {
        this.activity = activity;
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Returns whether the key was handled. */
    public boolean handleKeyDown(int keyCode) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        // FLAG_SHOW_UI shows the system volume panel. The change always goes to the music stream.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
        // The volume is read after the adjustment, so the broadcast goes out on every press that
        // leaves it at 0, not only the one that reached 0.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            // setPackage limits the broadcast to this app's own receivers.
            activity.sendBroadcast(new Intent(EffectConstants.getVolumeAction(activity))
                    .setPackage(activity.getPackageName()));
        }
        // This is true for both volume keys, even when the volume was already at its limit.
        return true;
    }

    /** Nothing is held between key presses. */
    public void pause() {
    }
}
