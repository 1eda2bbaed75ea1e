package app.player;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import app.res.Strings;
import app.util.ToastUtil;

public class RingtoneSetter {
    /**
     * Without write-settings access, opens the system grant screen and returns without setting the
     * ringtone; the user has to try again.
     */
    public static void setRingtone(Activity activity, long audioId) {
        if (!Settings.System.canWrite(activity)) {
            // Ask the user to grant the write-settings permission first
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(268435456);
            activity.startActivity(intent);
            return;
        }
        applyRingtone(activity, audioId);
    }

    private static void applyRingtone(Activity activity, long audioId) {
        Uri withAppendedId = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
        try {
            // Type 1 is RingtoneManager.TYPE_RINGTONE.
            RingtoneManager.setActualDefaultRingtoneUri(activity, 1, withAppendedId);
            ToastUtil.show(activity, Strings.ringtone_set_success);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(activity, Strings.ringtone_set_failed);
        }
    }
}
