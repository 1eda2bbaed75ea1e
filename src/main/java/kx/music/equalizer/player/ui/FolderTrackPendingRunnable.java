package kx.music.equalizer.player.ui;

/** Reads the folder's tracks again and merges the changes into the rows shown. */
final class FolderTrackPendingRunnable implements Runnable {

    private final FolderTrackRecyclerActivity activity;

    FolderTrackPendingRunnable(FolderTrackRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A new task per run, because an AsyncTask instance can execute only once.
        activity.new DiffRefreshTask().execute();
    }
}
