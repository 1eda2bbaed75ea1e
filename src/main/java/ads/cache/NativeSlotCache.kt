/*
 * Forwards native-ad binding, showing and both load paths to the entry registered under an integer
 * rule in a sparse array that subclasses fill. A missing rule makes bindNativeAd return false and
 * the other calls do nothing. release clears each entry but keeps it registered.
 */
package ads.cache

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import app.task.Task
import slots.NativeSlotEntry
import callbacks.NativeLoadCallback

/**
 * 原生广告槽位高速缓存池
 */
abstract class NativeSlotCache: NativeSlots {
    protected val caches = SparseArray<NativeSlotEntry>()

    override fun release() {
        for (i in 0 until caches.size()) {
            val entry = caches.valueAt(i)
            entry.clear()   // 清除缓存
        }
    }

    // 将原生广告广告缓存中的广告内容填充到 nativeAdView 当中
    override fun bindNativeAd(rule: Int, adsHolder: Task, nativeAdView: View): Boolean {
        // False covers both a rule with no entry and an entry that itself reported false.
        return caches.get(rule, null)?.bindNativeAd(adsHolder, nativeAdView) ?: false
    }

    // 展示原生广告
    override fun showInView(rule: Int, viewGroup: ViewGroup) {
        caches.get(rule, null)?.showInView(viewGroup)
    }

    // 加载原生广告
    override fun load(
        context: Context,
        rule: Int,
        dt: Int,
        viewGroup: ViewGroup,
        scenario: String,
        width: Int,
        height: Int,
        callback: NativeLoadCallback?
    ) {
        caches.get(rule, null)?.load(context, dt, viewGroup, scenario, height, width, callback)
    }

    // 不依附容器加载原生广告
    override fun loadWithSize(
        context: Context,
        rule: Int,
        dt: Int,
        outTime: Int,
        scenario: String,
        width: Int,
        callback: NativeLoadCallback?
    ) {
        // Unlike load, this path takes no container and no height, only width and outTime.
        caches.get(rule, null)?.loadWithSize(context, dt, outTime, scenario, width, callback)
    }
}
