package vendor.core.app.runtime;

import android.app.Application;

/**
 * Stand-in for an outside SDK's context holder: keeps the application that MyApplication binds.
 */
public final class ContextBinder {

    private static Application application;

    public static void bind(Application app) {
        application = app;
    }

    private ContextBinder() {
    }
}
