package app.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.Locale;

import android.text.TextUtils;

/** Layout direction and attention helpers of the other version. */
public class RtlHelper {

    public static boolean isRtl() {
        // Follows the default locale, not the direction a view has resolved.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** Blinks the view a few times, to point the user at it. */
    public static void highlight(View view) {
        Animation blink = new AlphaAnimation(1f, 0.2f);
        blink.setDuration(200);
        // With REVERSE, 3 repeats make 4 runs of 200 ms: out, in, out, in, for 800 ms in all,
        // ending at full opacity.
        blink.setRepeatCount(3);
        blink.setRepeatMode(Animation.REVERSE);
        view.startAnimation(blink);
    }
}
