package kx.music.equalizer.player.ui;

/** Reads the list again and merges the changes into the rows shown. */
final class TrackBrowserRefreshRunnable implements Runnable {

    private final TrackBrowserRecyclerActivity activity;

    TrackBrowserRefreshRunnable(TrackBrowserRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A new task on every run; the receiver removes pending runs first, so a burst of changes
        // gives one reload.
        activity.new ReloadTracksTask().execute();
    }
}
