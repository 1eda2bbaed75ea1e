package kx.music.equalizer.player.ui;

/** Reads the whole queue again and shows it in place of the rows shown. */
final class NowPlayingIdleRunnable implements Runnable {

    private final NowPlayingRecyclerActivity activity;

    NowPlayingIdleRunnable(NowPlayingRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A fresh task each time, as an AsyncTask instance executes only once.
        activity.new LoadTracksTask().execute();
    }
}
