package kx.music.equalizer.player.util;

import android.Manifest;

/** Constants shared by the launch screens. */
public class AppConstants {

    /** The permission whose grant SplashActivity takes as the user's consent being given. */
    public static String permissionKey = Manifest.permission.READ_EXTERNAL_STORAGE;
}
