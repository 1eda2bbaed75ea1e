package vendor.core.app.runtime;

/**
 * Stand-in for an outside start-up SDK that can't be had here: MyApplication calls it while it
 * starts; it has nothing to set up.
 */
public final class SdkBootstrap {

    public static void init() {
    }

    private SdkBootstrap() {
    }
}
