package app.update;

import android.app.Activity;

import app.util.ToastUtil;
import kx.music.equalizer.player.R;

/** Stand-in for the app store's update service (not served): reports that no update was found. */
public class UpdateChecker {

    public static void checkUpdate(Activity activity) {
        ToastUtil.show(activity, R.string.settings_no_update);
    }
}
