package kx.music.equalizer.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvaro.musicwidgetlib.utils.AppStateUtils;

/** Two checks the screens ask before they act. */
public class AppChecks {

    /** Whether a service of this app with the given class name is running. */
    public static boolean isServiceRunning(Context context, String className) {
        return AppStateUtils.isServiceRunning(context, className);
    }

    /** A banner is given room only while the device is online, since an ad needs the network. */
    public static boolean canShowAds(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
