package kx.music.equalizer.player.ui;

/** Moves the playing mark to the queue's current track. */
final class NowPlayingUpdateRunnable implements Runnable {

    private final NowPlayingRecyclerActivity activity;

    NowPlayingUpdateRunnable(NowPlayingRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Run through the handler, so a burst of track changes moves the mark once.
        activity.highlightCurrentTrack();
    }
}
