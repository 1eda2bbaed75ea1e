/*
 * Routes each banner call to the slot entry stored under its integer rule key in a sparse array
 * that subclasses fill. A rule with no entry reads as not ready, not loading and not showable, and
 * load and showInView do nothing for it.
 */
package ads.cache

import android.app.Activity
import android.content.Context
import android.util.SparseArray
import android.view.ViewGroup
import slots.BannerSlotEntry
import callbacks.BannerLoadCallback
import callbacks.BannerShowCallback

/**
 *  banner  槽位缓存池
 */
abstract class BannerSlotCache : BannerSlots {
    /**
     * Subclasses fill this array; nothing here adds or removes entries, so release clears each
     * entry but leaves it registered under its rule.
     */
    protected val caches = SparseArray<BannerSlotEntry>()

    override fun isReady(rule: Int): Boolean {
        return caches.get(rule, null)?.isReady() ?: false
    }

    override fun isLoading(rule: Int): Boolean {
        return caches.get(rule, null)?.isLoading() ?: false
    }

    override fun show(context: Context, rule: Int): Boolean {
        return caches.get(rule, null)?.show(context) ?: false
    }

    override fun canShow(rule: Int): Boolean {
        return caches.get(rule, null)?.canShow() ?: false
    }

    override fun load(context: Context, rule: Int, scenario: Int, callback: BannerLoadCallback?) {
        caches.get(rule, null)?.load(context, scenario, callback)
    }

    override fun showInView(activity: Activity, rule: Int, container: ViewGroup?, callback: BannerShowCallback?) {
        caches.get(rule, null)?.showInView(activity, container, callback)
    }

    override fun release() {
        for (i in 0 until caches.size()) {
            // 释放所有槽位缓存
            caches.valueAt(i).clear()
        }
    }
}
