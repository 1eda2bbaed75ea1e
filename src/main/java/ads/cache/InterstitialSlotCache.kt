/*
 * Looks up the interstitial entry for a rule in a sparse array filled by subclasses and forwards
 * load and show to it. Unknown rules are silently ignored, and release clears each entry while
 * keeping it in the array.
 */
package ads.cache

import android.content.Context
import android.util.SparseArray
import android.view.ViewGroup
import slots.InterstitialSlotEntry
import callbacks.InterstitialLoadCallback

/**
 * 插屏广告槽位缓存池
 */
abstract class InterstitialSlotCache: InterstitialSlots {
    protected val caches = SparseArray<InterstitialSlotEntry>()

    override fun release() {
        for (i in 0 until caches.size()) {
            val entry = caches.valueAt(i)
            entry.clear()   // 清除缓存
        }
    }

    override fun load(
        context: Context,
        rule: Int,
        dt: Int,
        viewGroup: ViewGroup,
        scenario: String,
        width: Int,
        height: Int,
        outTime: Int,
        callback: InterstitialLoadCallback?
    ) {
        // The rule only selects the entry; the remaining arguments are passed on in their received
        // order.
        caches.get(rule, null)?.load(context, dt, viewGroup, scenario, width, height, outTime, callback)
    }

    override fun showInView(rule: Int, viewGroup: ViewGroup) {
        caches.get(rule, null)?.showInView(viewGroup)
    }
}
