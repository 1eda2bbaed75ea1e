package util;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class CommonUtils {

    /** The number of decimal digits of a count: 1 for 0 to 9, 2 for 10 to 99, and so on. */
    public static int getDigitCount(int number) {
        // The value is widened to long first, because Math.abs(Integer.MIN_VALUE) stays negative.
        // The sign is not counted, so -42 gives 2.
        return String.valueOf(Math.abs((long) number)).length();
    }

    /** Tints the drawable itself (its mutated state) with the colour. */
    public static void tintDrawable(Drawable drawable, int color) {
        // mutate() keeps the tint off other drawables that share the same constant state.
        DrawableCompat.setTint(drawable.mutate(), color);
    }
}
