package net.fenvaro.android.xmlparser.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/** Window set-up of the launch library's plain screens. */
public class ActivityHelper {

    /** Full screen with no title; call before setContentView. */
    public static void setup(Activity activity) {
        // requestWindowFeature throws once content is set, hence the call-before-setContentView
        // rule.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
