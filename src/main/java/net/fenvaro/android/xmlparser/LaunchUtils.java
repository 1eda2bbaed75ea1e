package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import net.fenvaro.android.xmlparser.activity.LaunchCallback;
import net.fenvaro.android.xmlparser.ads.AdManager;
import net.fenvaro.android.xmlparser.listener.PrivacyAgreementListener;
import net.fenvaro.android.xmlparser.splash.SplashScreenActivity;

/** The launch screen's settings and start-up. */
public class LaunchUtils {

    private static final String PREFS_NAME = "launch";
    private static final String KEY_SHOW_PRIVACY_POLICY = "show_privacy_policy";
    private static final String KEY_SHOW_FIRST_TIME = "show_first_time";

    /** The splash image ad FlashAdActivity shows and where a tap on it leads; null while there is none. */
    public static String adLink;
    /**
     * These are static, so they live for the process and are shared by every screen. A null
     * adBitmap means no ad screen.
     */
    public static Bitmap adBitmap;

    /** True until the user has accepted the privacy policy with the start button. */
    public static boolean shouldShowPrivacyPolicy(Context context) {
        // The default of true means a fresh install shows the privacy screen.
        return prefs(context).getBoolean(KEY_SHOW_PRIVACY_POLICY, true);
    }

    public static void setShowPrivacyPolicy(Context context, boolean show) {
        // apply writes in the background, but the in-memory value changes at once, so a read right
        // after sees it.
        prefs(context).edit().putBoolean(KEY_SHOW_PRIVACY_POLICY, show).apply();
    }

    /** Tells the launch screen that start-up is done, so its launch can go on. */
    public static void init(Activity activity, LaunchCallback callback) {
        // The callback is called synchronously, so onLaunchReady has run before init returns.
        // activity is not used.
        callback.onLaunchReady();
    }

    public static void setShowFirstTime(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_SHOW_FIRST_TIME, show).apply();
    }

    /**
     * The consent step before the splash's own agreement box. The outside consent form is not part
     * of this program and asks nothing, so the splash goes on to its box and start button, which
     * stay the agreement.
     */
    public static void checkPrivacy(Activity activity, PrivacyAgreementListener listener) {
        // Always reports agreement, at once and on the caller's thread.
        listener.onAgreementResult(true);
    }

    /**
     * Opens the splash with the privacy agreement (SplashScreenActivity) while it has not been
     * accepted, else the image ad when one is loaded; then the callback lets the calling screen go.
     */
    public static void showSplash(Activity activity, int splashType, boolean showSplashAd, boolean appNameVisible,
                                  boolean topVisible, boolean showPrivacy, boolean showFirstTime, boolean showAds,
                                  SplashCallback callback) {
        // AdManager is set up even when the privacy screen is what opens.
        AdManager.getInstance().init(activity, splashType, showSplashAd, showAds);
        // The privacy screen takes precedence: while it is shown, no ad is started from here.
        if (showPrivacy && shouldShowPrivacyPolicy(activity)) {
            Intent intent = new Intent(activity, SplashScreenActivity.class);
            intent.putExtra("splash_type", splashType);
            intent.putExtra("splash_app_name_visibility", appNameVisible);
            intent.putExtra("splash_top_visibility", topVisible);
            intent.putExtra("splash_show_first_time", showFirstTime);
            activity.startActivity(intent);
        } else if (showSplashAd && adBitmap != null) {
            // Needs both the flag and a loaded bitmap; otherwise nothing opens.
            activity.startActivity(new Intent(activity, FlashAdActivity.class));
        }
        // Called in every case, even when no screen was started.
        callback.onSplashDone();
    }

    /** Told when showSplash has handed over, so the calling screen can close. */
    public interface SplashCallback {
        void onSplashDone();
    }

    private static SharedPreferences prefs(Context context) {
        // One private file, named by PREFS_NAME, holds all of these keys.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
