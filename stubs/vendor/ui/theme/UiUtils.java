package vendor.ui.theme;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for an outside UI SDK's theme holder: keeps the entry class name and primary colour
 * that MyApplication hands it. The video screen (which names it media.video.core.UiUtils) asks it
 * for its navigation bar style, which no one sets (-77: unset), and for its banner ad: no ad, the
 * container stays hidden.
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

    public static boolean isLightNavigationBar() {
        return false;
    }

    public static int getNavigationBarColor() {
        return -77;
    }

    public static void initAd(FrameLayout container) {
        container.setVisibility(View.GONE);
    }

    private UiUtils() {
    }
}
