/*
 * Sets an audio item from the device media library as the default phone ringtone, first sending
 * the user to the system write-settings screen if the app lacks that permission.
 */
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
    public static void setRingtone(Activity activity, long audioId) {
        if (!Settings.System.canWrite(activity)) {
            // Ask the user to grant the write-settings permission first
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            // Nothing is set in this case; the caller has to call setRingtone again once the user
            // comes back.
            return;
        }
        applyRingtone(activity, audioId);
    }

    private static void applyRingtone(Activity activity, long audioId) {
        // Builds the content URI for this id in the external audio media table.
        Uri ringtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
        try {
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
            ToastUtil.show(activity, Strings.ringtone_set_success);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(activity, Strings.ringtone_set_failed);
        }
    }
}
