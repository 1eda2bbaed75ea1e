package app.menus;

import android.content.Context;
import android.content.Intent;

/** Tells the player screen's volume bar the music volume changed (0-100). */
public class VolumeNotifier {

    public static void notifyVolume(Context context, int progress, boolean fromUser) {
        // setPackage limits delivery to this app's own receivers.
        Intent intent = new Intent("kx.music.equalizer.player.VOLUME_CHANGED").setPackage(context.getPackageName());
        intent.putExtra("volume_progress", progress);
        intent.putExtra("volume_from_user", fromUser);
        context.sendBroadcast(intent);
    }
}
