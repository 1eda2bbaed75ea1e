/*
 * Native ad rule for fullscreen slots under id 306. It picks a horizontal or vertical layout from
 * the aspect ratio, limits text to one line and sizes the ad view to fill its parent.
 */
package nativeads

import android.content.Context
import android.view.ViewGroup
import resources.R

class FullscreenNativeAdsRule : AdsRuleBase() {

    private val tag: String = FullscreenNativeAdsRule::class.java.simpleName

    override fun getAdLayout(aspectRatio: Float): Int {
        // A ratio of 1.0 or more, such as 1.78, and the unset ratio 0.0 both give the horizontal
        // layout; anything else, such as 0.56, gives the vertical one.
        return when {
            aspectRatio >= 1.0f -> R.layout.native_ad_fullscreen_horizontal  // Horizontal orientation
            aspectRatio == 0.0f -> R.layout.native_ad_fullscreen_horizontal  // Default to horizontal
            else -> R.layout.native_ad_fullscreen_vertical  // Vertical orientation
        }
    }

    override fun getMaxLines(): Int = 1

    override fun createLayoutParams(): ViewGroup.LayoutParams {
        // Return full size layout params for fullscreen ads
        return ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    val ruleId: Int
        get() = 306


    /**
     * All three tiers pass the same number to getRuleAdUnitId, unlike the other rules, which use
     * three distinct ones.
     */
    override fun getPrimaryAdUnitId(context: Context, source: Int): String {
        return getRuleAdUnitId(context, source, 6327)
    }

    override fun getSecondaryAdUnitId(context: Context, source: Int): String {
        return getRuleAdUnitId(context, source, 6327)
    }

    override fun getFallbackAdUnitId(context: Context, source: Int): String {
        return getRuleAdUnitId(context, source, 6327)
    }


    override fun getTag(): String {
        return tag
    }
}
