package vendor.ui.theme;

import android.content.Context;

/**
 * Stand-in for an outside UI SDK's theme holder: keeps the entry class name and primary colour
 * that MyApplication hands it.
 */
public final class UiUtils {

    private static String entryClassName;
    private static int primaryColor;

    public static void init(Context context, String entryClass) {
        entryClassName = entryClass;
    }

    public static void setPrimaryColor(int color) {
        primaryColor = color;
    }

    private UiUtils() {
    }
}
