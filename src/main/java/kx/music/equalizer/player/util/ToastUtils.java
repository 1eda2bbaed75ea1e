package kx.music.equalizer.player.util;

import android.widget.Toast;

import kx.music.equalizer.player.MyApplication;
import vendor.core.app.runtime.ToastHelper;

/** A short toast of a string resource, shown through the program's one toast helper. */
public class ToastUtils {

    /**
     * Uses the application context, so callers need no activity.
     */
    public static void showToast(int resId) {
        ToastHelper.show(Toast.makeText(MyApplication.getInstance(), resId, Toast.LENGTH_SHORT));
    }
}
