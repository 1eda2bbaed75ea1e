package app.util;

import android.content.Context;
import android.widget.Toast;

import vendor.core.app.runtime.ToastHelper;

/**
 * Short toasts of a string resource for the other version's classes, shown through the program's
 * one toast helper.
 */
public class ToastUtil {

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        // The application context keeps the toast from holding an activity. A null context shows
        // nothing.
        ToastHelper.show(Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT));
    }
}
