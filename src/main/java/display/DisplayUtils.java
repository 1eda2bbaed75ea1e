package display;

import android.content.Context;

public class DisplayUtils {

    /** dp to whole pixels, rounded. */
    public static int dp2px(Context context, int dp) {
        // The result is rounded to nearest, e.g. 3 dp at density 2.75 is 8.25, giving 8 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
