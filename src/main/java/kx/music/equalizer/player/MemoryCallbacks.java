/*
 * Listens to the system's memory signals and empties the Universal Image Loader's in-memory cache
 * when memory runs short. Configuration changes are ignored.
 */
package kx.music.equalizer.player;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Frees the image loader's memory cache when the system runs low on memory. */
class MemoryCallbacks implements ComponentCallbacks2 {

    MemoryCallbacks(MyApplication application) {
    }

    @Override
    public void onTrimMemory(int level) {
        // Trim levels are ordered by number, so RUNNING_CRITICAL, UI_HIDDEN and the background
        // levels clear the cache too; only RUNNING_MODERATE keeps it.
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    @Override
    public void onLowMemory() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
