package vendor.setup.common.app.helper;

import android.content.Context;

/** Stand-in for an outside SDK's set-up helper that can't be had here: it has nothing to set up. */
public final class SdkInitHelper {

    public static void init(Context context) {
    }

    private SdkInitHelper() {
    }
}
