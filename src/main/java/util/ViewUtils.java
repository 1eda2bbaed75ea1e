/*
 * Converts between dp, px and sp with the display metrics, tints a switch per checked state,
 * judges a colour light by its luminance, and sets the status bar's icon colour through the decor
 * view's system UI flags.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;

/** Small view helpers of the effect screens. */
public class ViewUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel: 24 dp at density 2.75 gives 66.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** Thumb and track in checkedColor when on, in uncheckedColor when off. */
    public static void tintSwitch(SwitchCompat switchView, int checkedColor, int uncheckedColor) {
        // The checked state must come first, since the empty set matches every state and the first
        // match wins.
        int[][] states = {{android.R.attr.state_checked}, {}};
        switchView.setThumbTintList(new ColorStateList(states, new int[]{checkedColor, uncheckedColor}));
        // The track uses the same colours at alpha 0x80, about half opacity.
        switchView.setTrackTintList(new ColorStateList(states, new int[]{
                ColorUtils.setAlphaComponent(checkedColor, 0x80),
                ColorUtils.setAlphaComponent(uncheckedColor, 0x80)}));
    }

    public static boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /** A dark status bar gets light icons, a light one dark icons. */
    public static void setStatusBarStyle(Activity activity, boolean darkStatusBar) {
        // Before Android M the light-status-bar flag does not exist, so nothing is changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (darkStatusBar) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
