package kx.music.equalizer.player.ui;

/** Reads the queue again and merges the changes into the rows shown. */
final class NowPlayingRefreshRunnable implements Runnable {

    private final NowPlayingRecyclerActivity activity;

    NowPlayingRefreshRunnable(NowPlayingRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // New task each run; an AsyncTask instance can be executed only once.
        activity.new RefreshTracksTask().execute();
    }
}
