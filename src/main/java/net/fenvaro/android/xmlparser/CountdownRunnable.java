package net.fenvaro.android.xmlparser;

/** The image ad's countdown thread: a tick to the handler each second for skipCount seconds. */
class CountdownRunnable implements Runnable {

    private final FlashAdActivity activity;

    CountdownRunnable(FlashAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The number of ticks is fixed from skipCount at the start. The first tick comes after one
        // second, and closing the ad stops further ticks.
        for (int i = activity.skipCount; i > 0 && !activity.isFinishing(); i--) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt ends the countdown with no more ticks.
                return;
            }
            activity.handler.sendEmptyMessage(0);
        }
    }
}
