package vendor.sdk.start;

import android.content.Context;

/** Stand-in for an outside SDK's starter that can't be had here: it has nothing to start. */
public final class SdkStarter {

    public static void start(Context context) {
    }

    private SdkStarter() {
    }
}
