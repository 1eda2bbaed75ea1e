package shared.media.player.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Window;
import android.view.WindowManager;

/** Screen size and system bar sizes in pixels. */
public final class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The height of the app area, or with {@code includeSystemBars} the display's full height. */
    public static int getScreenHeight(Context context, boolean includeSystemBars) {
        // Display metrics' height may leave out the system bars; getRealSize gives the whole
        // display.
        if (!includeSystemBars) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimen(context, "navigation_bar_height");
    }

    private static int systemDimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the framework has no dimen of that name, and the size is
        // then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Lets the window draw behind transparent status and navigation bars. */
    public static void applyWindowStyle(Window window) {
        // Without this flag the window does not draw the bar colours set below.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    private ScreenUtils() {
    }
}
