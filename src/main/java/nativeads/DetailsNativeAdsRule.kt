/*
 * Native ad rule for the details slot under id 303, which uses the details layout whatever aspect
 * ratio it is given.
 */
package nativeads

import android.content.Context
import resources.R

class DetailsNativeAdsRule : AdsRuleBase() {

    private val tag: String = DetailsNativeAdsRule::class.java.simpleName


    override fun getAdLayout(aspectRatio: Float): Int {
        return R.layout.native_ad_details
    }

    val ruleId: Int
        get() = 303


    /**
     * Each tier passes its own fixed number to getRuleAdUnitId together with the caller's context
     * and source.
     */
    override fun getPrimaryAdUnitId(context: Context, source: Int): String {
        return getRuleAdUnitId(context, source, 6322)
    }

    override fun getSecondaryAdUnitId(context: Context, source: Int): String {
        return getRuleAdUnitId(context, source, 6323)
    }

    override fun getFallbackAdUnitId(context: Context, source: Int): String {
        return getRuleAdUnitId(context, source, 6321)
    }

    override fun getTag(): String {
        return tag
    }
}
