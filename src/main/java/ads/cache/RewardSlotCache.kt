/*
 * Keeps rewarded slot entries in a sparse array keyed by rule and forwards readiness, loading
 * state, loading and showing to the matching entry. A missing rule reports not ready, not loading
 * and a failed show, and its load does nothing. release clears each entry without removing it.
 */
package ads.cache

import android.app.Activity
import android.content.Context
import android.util.SparseArray
import lyrics.LyricResultCallback
import slots.RewardSlotEntry
import callbacks.RewardLoadCallback
import callbacks.RewardShowCallback

// 激励广告槽位缓存池
abstract class RewardSlotCache: RewardSlots {
    protected val caches = SparseArray<RewardSlotEntry>()

    /**
     * 判断激励广告资源是否已经准备好
     */
    override fun isReady(rule: Int): Boolean {
        return caches.get(rule, null)?.isReady() ?: false
    }

    /**
     * 展示激励广告
     */
    override fun show(
        activity: Activity,
        rule: Int,
        scenario: String,
        callback: RewardShowCallback?
    ): Boolean {
        // The entry's own result is returned, so false means either no entry for this rule or an
        // entry that declined to show.
        return caches.get(rule, null)?.show(activity, scenario, callback) ?: false
    }

    // 是否正在加载激励广告
    override fun isLoading(rule: Int): Boolean {
        return caches.get(rule, null)?.isLoading() ?: false
    }

    // 加载激励广告并缓存
    override fun load(
        context: Context,
        rule: Int,
        scenario: Int,
        callback: RewardLoadCallback<LyricResultCallback>?
    ) {
        caches.get(rule, null)?.load(context, scenario, callback)
    }

    override fun release() {
        for (i in 0 until caches.size()) {
            val entry = caches.valueAt(i)
            entry.clear()   // 清除缓存
        }
    }
}
