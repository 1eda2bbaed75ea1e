package shared.media.video.data.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The one background thread on which the video library queries MediaStore and writes its database. */
public class DbExecutor {

    /**
     * This executor is static and single-threaded. Every DbExecutor shares it, so tasks run one at
     * a time, in submission order.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public Executor getExecutor() {
        return EXECUTOR;
    }
}
