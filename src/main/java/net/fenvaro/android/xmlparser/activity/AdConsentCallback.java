package net.fenvaro.android.xmlparser.activity;

/** Runs when the splash ad shown without granted permissions is over: on to the main screen. */
class AdConsentCallback implements Runnable {

    private final AbstractLaunchActivity activity;

    AdConsentCallback(AbstractLaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The main screen is started first, then the launch screen closes, so back does not return
        // to it.
        activity.launchMain();
        activity.finish();
    }
}
