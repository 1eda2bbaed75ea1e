package shared.media.player.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/** Screen size in pixels. */
public final class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The height of the app area, or with {@code includeSystemBars} the display's full height. */
    public static int getScreenHeight(Context context, boolean includeSystemBars) {
        if (!includeSystemBars) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    private ScreenUtils() {
    }
}
