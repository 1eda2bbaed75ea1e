/*
 * Holds generic slot entries by rule and, on release, clears each one without removing it from the
 * array.
 */
package ads.cache

import android.util.SparseArray
import slots.SlotEntryBase

abstract class SlotCacheBase: Releasable {
    protected val caches = SparseArray<SlotEntryBase>()

    override fun release() {
        for (i in 0 until caches.size()) {
            val entry = caches.valueAt(i)
            entry.clear()   // 清除缓存
        }
    }
}
