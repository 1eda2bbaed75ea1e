package shared.media.video;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;

import shared.media.video.data.executor.DbExecutor;

/** The video library's shared resources. */
public final class VideoLibrary {

    /** Closes the library database once the writes already queued on its thread are done. */
    public static void release() {
        // This is queued on the single database thread, so release runs after every task submitted
        // before it.
        new DbExecutor().getExecutor().execute(MediaDatabase::release);
    }

    private VideoLibrary() {
    }
}
