package ads.cache

import android.app.Activity
import android.content.Context
import lyrics.LyricResultCallback
import callbacks.RewardLoadCallback
import callbacks.RewardShowCallback

/**
 * 管理所有激励广告槽位
 *
 * 激励广告槽位接口
 */
interface RewardSlots: Releasable {

    /**
     * 判断激励广告资源是否已经准备好
     */
    fun isReady(rule: Int): Boolean

    /**
     * 展示激励广告
     */
    fun show(activity: Activity, rule: Int, scenario: String, callback: RewardShowCallback?): Boolean

    /**
     * 是否正在加载激励广告
     */
    fun isLoading(rule: Int): Boolean

    // 加载激励广告
    fun load(
        context: Context,
        rule: Int,
        scenario: Int,
        callback: RewardLoadCallback<LyricResultCallback>?
    )
}
