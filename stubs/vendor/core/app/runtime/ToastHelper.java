package vendor.core.app.runtime;

import android.widget.Toast;

/**
 * Stand-in for an outside SDK's toast helper (the one toast helper of the program, whatever package
 * its callers name): shows the toast.
 */
public final class ToastHelper {

    public static void show(Toast toast) {
        toast.show();
    }

    private ToastHelper() {
    }
}
