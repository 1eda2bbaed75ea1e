package nativeads

import android.content.Context
import resources.R

/**
 * Medium2 slot: one fixed layout, registered under rule id 302.
 */
class Medium2NativeAdsRule : AdsRuleBase() {

    private val tag: String = Medium2NativeAdsRule::class.java.simpleName

    override fun getAdLayout(aspectRatio: Float): Int {
        return R.layout.native_ad_medium2
    }


    val ruleId: Int
        get() = 302


    /**
     * Uses the same three numbers as Medium1, so both medium layouts request the same units.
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
