/*
 * Gives fixed names to string resource ids from the app's R class, so callers can reference these
 * labels through one class; each field simply holds the matching R.string id. The private
 * constructor keeps it from being instantiated.
 */
package app.res;

import kx.music.equalizer.player.R;

/** The app's string ids under the names the other version's classes use. */
public final class Strings {
    /**
     * Four labels, one for each play mode value from zero to three.
     */
    public static final int play_mode_zero = R.string.play_mode_zero;
    public static final int play_mode_one = R.string.play_mode_one;
    public static final int play_mode_two = R.string.play_mode_two;
    public static final int play_mode_three = R.string.play_mode_three;
    /**
     * Texts and buttons of the permission request dialog.
     */
    public static final int permission_default_message = R.string.permission_default_message;
    public static final int permission_record_audio_message = R.string.permission_record_audio_message;
    public static final int permission_storage_message = R.string.permission_storage_message;
    public static final int permission_dialog_title = R.string.permission_dialog_title;
    public static final int permission_dialog_positive = R.string.permission_dialog_positive;
    public static final int permission_dialog_negative = R.string.permission_dialog_negative;
    public static final int pitch = R.string.pitch;
    public static final int ringtone_set_success = R.string.ringtone_set_success;
    public static final int ringtone_set_failed = R.string.ringtone_set_failed;
    public static final int speed = R.string.speed;

    private Strings() {
    }
}
