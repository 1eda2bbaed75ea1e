package reflect

import classutil.classLoaderOf
import runtime.ModuleData
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/**
 * Values are weak so a loader's ModuleData can be collected; stale entries are cleared on lookup.
 */
private val cache: ConcurrentMap<ClassLoaderKey, WeakReference<ModuleData>> = ConcurrentHashMap()

internal fun Class<*>.moduleDataFor(): ModuleData {
    val loader = classLoaderOf(this)
    val key = ClassLoaderKey(loader)
    val cached = cache[key]
    if (cached != null) {
        val value = cached.get()
        if (value != null) {
            return value
        }
        // The two-argument remove drops only this stale reference, not one another thread just
        // stored.
        cache.remove(key, cached)
    }

    // Several threads may create a module at once. putIfAbsent picks one, and the others return
    // the stored module instead of their own.
    val newModule = ModuleData.create(loader)
    try {
        while (true) {
            val oldRef = cache.putIfAbsent(key, WeakReference(newModule)) ?: return newModule
            val oldModule = oldRef.get()
            if (oldModule != null) {
                return oldModule
            }
            // the stored module was collected; drop the stale entry and retry
            cache.remove(key, oldRef)
        }
    } finally {
        // the key no longer needs to hold on to the loader
        key.setLoaderRef(null)
    }
}
