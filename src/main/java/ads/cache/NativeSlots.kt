/*
 * Declares the native slot contract keyed by an integer rule: load into a container or by width
 * alone, then bind the cached content into a given view or show it in a container, with release
 * inherited from Releasable.
 */
package ads.cache

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.task.Task
import callbacks.NativeLoadCallback

interface NativeSlots: Releasable {

    // 将原生广告广告缓存中的广告内容填充到 nativeAdView 当中
    fun bindNativeAd(rule: Int, adsHolder: Task, nativeAdView: View): Boolean

    // 展示原生广告
    fun showInView(rule: Int, viewGroup: ViewGroup)

    // 加载原生广告
    fun load(
        context: Context,
        rule: Int,
        dt: Int,
        viewGroup: ViewGroup,
        scenario: String,
        width: Int,
        height: Int,
        callback: NativeLoadCallback?
    )

    // 不依附容器加载原生广告
    fun loadWithSize(
        context: Context,
        rule: Int,
        dt: Int,
        outTime: Int,
        scenario: String,
        width: Int,
        callback: NativeLoadCallback?
    )
}
