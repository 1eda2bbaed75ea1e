package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import net.fenvaro.android.xmlparser.activity.LaunchCallback;

/** The launch screen's settings and start-up. */
public class LaunchUtils {

    private static final String PREFS_NAME = "launch";
    private static final String KEY_SHOW_PRIVACY_POLICY = "show_privacy_policy";

    /** True until the user has accepted the privacy policy with the start button. */
    public static boolean shouldShowPrivacyPolicy(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_PRIVACY_POLICY, true);
    }

    public static void setShowPrivacyPolicy(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_SHOW_PRIVACY_POLICY, show).apply();
    }

    /** Tells the launch screen that start-up is done, so its launch can go on. */
    public static void init(Activity activity, LaunchCallback callback) {
        callback.onLaunchReady();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
