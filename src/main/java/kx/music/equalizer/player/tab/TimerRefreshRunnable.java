package kx.music.equalizer.player.tab;

/** Starts the repeating progress refresh, which then goes on through UiHandler. */
class TimerRefreshRunnable implements Runnable {

    private final MainTabActivity activity;

    TimerRefreshRunnable(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The value refreshProgress returns goes straight to scheduleProgressRefresh, as it does
        // in UiHandler.
        activity.scheduleProgressRefresh(activity.refreshProgress());
    }
}
