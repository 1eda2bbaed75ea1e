/*
 * Native ad rule for the banner slot under id 304, which uses the banner layout whatever aspect
 * ratio it is given.
 */
package nativeads

import android.content.Context
import resources.R

class BannerNativeAdsRule : AdsRuleBase() {

    private val tag: String = BannerNativeAdsRule::class.java.simpleName

    override fun getAdLayout(aspectRatio: Float): Int {
        return R.layout.native_ad_banner
    }

    val ruleId: Int
        get() = 304


    /**
     * Each tier passes its own fixed number to getRuleAdUnitId together with the caller's context
     * and source.
     */
    override fun getPrimaryAdUnitId(context: Context, source: Int): String {
        return getRuleAdUnitId(context, source, 6325)
    }

    override fun getSecondaryAdUnitId(context: Context, source: Int): String {
        return getRuleAdUnitId(context, source, 6326)
    }

    override fun getFallbackAdUnitId(context: Context, source: Int): String {
        return getRuleAdUnitId(context, source, 6324)
    }


    override fun getTag(): String {
        return tag
    }
}
