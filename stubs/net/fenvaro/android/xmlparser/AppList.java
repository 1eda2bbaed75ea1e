package net.fenvaro.android.xmlparser;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stand-in for the launch library's remote promotion list (an XML app list fetched from the
 * maker's server): nothing is loaded. The ad gate by date stays: ads are off until that date.
 */
public class AppList {

    public static void loadAppList(Object listener, Context context, String listPath) {
    }

    /** True before the given date ("yyyy-MM-dd HH:mm:ss"), when ads are not yet to be shown. */
    public static boolean isAdsDisabled(Context context, String date) {
        try {
            long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
            return System.currentTimeMillis() < start;
        } catch (ParseException e) {
            return false;
        }
    }
}
