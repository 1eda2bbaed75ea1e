/*
 * Declares the interstitial slot contract, keyed by an integer rule: load into a container with
 * size, scenario and outTime, then show in a container, plus release from Releasable.
 */
package ads.cache

import android.content.Context
import android.view.ViewGroup
import callbacks.InterstitialLoadCallback

/**
 * 管理所有插屏广告槽位
 */
interface InterstitialSlots: Releasable {

    fun load(
        context: Context,
        rule: Int,
        dt: Int,
        viewGroup: ViewGroup,
        scenario: String,
        width: Int,
        height: Int,
        outTime: Int,
        callback: InterstitialLoadCallback?
    )

    // 展示广告
    fun showInView(rule: Int, viewGroup: ViewGroup)
}
