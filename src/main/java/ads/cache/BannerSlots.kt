package ads.cache

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import callbacks.BannerLoadCallback
import callbacks.BannerShowCallback

/**
 * 管理所有 banner 广告槽位
 */
interface BannerSlots : Releasable {

    // 是否有可以展示的广告
    fun isReady(rule: Int): Boolean

    // 是否正在加载广告
    fun isLoading(rule: Int): Boolean

    // 显示广告
    fun show(context: Context, rule: Int): Boolean

    // 是否可以展示广告
    fun canShow(rule: Int): Boolean

    // 加载广告并缓存
    fun load(context: Context,rule: Int, scenario: Int, callback: BannerLoadCallback?)

    // 展示广告
    fun showInView(activity: Activity, rule: Int, container: ViewGroup?, callback: BannerShowCallback?)
}
