/*
 * Native ad rule for the exit slot under id 308, which uses the exit layout whatever aspect ratio
 * it is given.
 */
package nativeads

import android.content.Context
import resources.R

class ExitNativeAdsRule : AdsRuleBase() {

    private val tag: String = ExitNativeAdsRule::class.java.simpleName

    override fun getAdLayout(aspectRatio: Float): Int {
        return R.layout.native_ad_exit
    }

    val ruleId: Int
        get() = 308


    /**
     * The three tier numbers are the same ones the medium rules and LoadNativeAdsRule use.
     */
    override fun getPrimaryAdUnitId(context: Context, source: Int): String {
        return getRuleAdUnitId(context, source, 6319)
    }

    override fun getSecondaryAdUnitId(context: Context, source: Int): String {
        return getRuleAdUnitId(context, source, 6320)
    }

    override fun getFallbackAdUnitId(context: Context, source: Int): String {
        return getRuleAdUnitId(context, source, 6318)
    }


    override fun getTag(): String {
        return tag
    }
}
