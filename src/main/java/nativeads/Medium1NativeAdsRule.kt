package nativeads

import android.content.Context
import resources.R

/**
 * Medium1 slot: one fixed layout, registered under rule id 301.
 */
class Medium1NativeAdsRule : AdsRuleBase() {

    private val tag: String = Medium1NativeAdsRule::class.java.simpleName

    override fun getAdLayout(aspectRatio: Float): Int {
        return R.layout.native_ad_medium1
    }


    val ruleId: Int
        get() = 301


    /**
     * Uses the same three numbers as Exit, Medium2 and Load, so these slots share unit ids.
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
