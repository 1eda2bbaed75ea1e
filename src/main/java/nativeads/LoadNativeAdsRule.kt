/*
 * Native ad rule under id 305 that fetches a batch of native ads through the Google Mobile Ads
 * AdLoader and binds a loaded ad into a NativeAdView. requestAds checks the ads-enabled flag and
 * hands off to the inherited startLoad. loadAds builds an AdLoader for one ad unit, asks it for
 * shownCount ads and forwards each loaded ad to the caller's AdLoadListener wrapped in
 * NativeAdWrapper. A LoadListener for each batch counts successes and reports the shortfall to
 * failedBlock. bindNativeAdView wires the layout's views into the NativeAdView and fills or hides
 * each one.
 */
package nativeads

import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import listener.AdLoadListener
import model.NativeAdWrapper
import resources.R
import rules.BaseNativeAdsRule
import app.task.Task

class LoadNativeAdsRule : BaseNativeAdsRule() {

    private val tag: String = LoadNativeAdsRule::class.java.simpleName

    private var adLoader : AdLoader? = null

    /**
     * Tracks one batch: counts is shared with loadAds, adCount is the number requested, and
     * failedBlock receives an error text and how many ads are still missing.
     */
    private class LoadListener
        (
        private val counts: Array<Int>,
        private val rule: LoadNativeAdsRule,
        private val adCount : Int,
        private val failedBlock: (String, Int) -> Unit,
       ) : AdListener() {

        /** This batch's own loader, so a newer loadAds call does not answer for it. */
        var loader: AdLoader? = null

        // The missing count is what was requested minus what has loaded so far; for example, 5
        // requested and 2 loaded reports 3 along with the error's text.
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            counts[1] = adCount - counts[0]
            failedBlock(error.toString(), counts[1])
        }
        // Each call counts one more loaded ad. Once the batch's own loader has stopped loading,
        // any gap between requested and loaded ads is reported with an empty message.
        override fun o() {
            super.o()
            counts[0] += 1
            val loader = this.loader

            if (loader != null && loader.isLoading) {
                // the rest of the requested ads are still on their way
            } else {
                val remain = adCount - counts[0]
                // Nothing is reported when all requested ads have arrived; for example, 3
                // requested with a third call gives remain 0.
                if (remain > 0) {
                    failedBlock("", remain)
                }
            }
        }
    }

    fun getRuleId(): Int {
        return 305
    }


    /**
     * Resolves the id only when the application context is an Application; otherwise it returns an
     * empty id.
     */
    private fun getAdUnitId(context: Context, source: Int, type: Int): String {
        var adUnitId = ""
        val applicationContext = context.applicationContext
        if (applicationContext is Application) {
            adUnitId = resolveAdUnitId(applicationContext, source, type)
        }
        return adUnitId
    }

    /**
     * Unlike the AdsRuleBase rules, these tiers go through the local getAdUnitId and
     * resolveAdUnitId, using the same numbers as the medium and exit rules.
     */
    override fun getPrimaryAdUnitId(context: Context, source: Int): String {
        return getAdUnitId(context, source, 6319)
    }

    override fun getSecondaryAdUnitId(context: Context, source: Int): String {
        return getAdUnitId(context, source, 6320)
    }

     override fun getFallbackAdUnitId(context: Context, source: Int): String {
        return getAdUnitId(context, source, 6318)
    }


    /**
     * Each call builds a fresh listener and loader, stores the loader in adLoader and only then
     * starts the request, so the listener can read its own loader's isLoading state while
     * callbacks arrive.
     */
    override fun loadAds(
        context: Context,
        adViewHolderWrapper: ViewGroup?,
        adUnitId: String,
        shownCount: Int,
        scenario: String,
        mediaAspectRatio: Int,
        adIndex: Int,
        adListener: AdLoadListener?,
        failedBlock: (String, Int) -> Unit)
    {
        // A zero or negative count returns before any loader is built, so failedBlock is not
        // called for it.
        if (shownCount <= 0) {
            return
        }

        // [0] loaded ads, [1] ads still missing after a failure
        val counts: Array<Int> = arrayOf(0, 0)

        // Video ads start muted; mediaAspectRatio goes into the options builder unchanged.
        val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
        val adOptions = NativeAdOptions.Builder().c(mediaAspectRatio).d(2).setVideoOptions(videoOptions).build()

        // LoadListener reads the isLoading flag of its own batch's loader; a new call replaces
        // the loader in this field but not in an earlier batch's listener.
        val loadListener = LoadListener(counts, this, shownCount, failedBlock)
        adLoader = AdLoader.Builder(context, adUnitId)
            .withNativeAdOptions(adOptions)
            .withAdListener(loadListener)
            .forNativeAd { ad ->
                notifyAdLoaded(adListener, ad)
            }
            .build()
        // Set before the request starts, so the listener has a loader to check from its first
        // callback on.
        loadListener.loader = adLoader

        val adRequest = AdRequest.Builder().build()
        // The non-null assertion holds because adLoader was assigned just above.
        adLoader!!.loadAds(adRequest, shownCount)
    }

    /**
     * With a null adListener the loaded ad is not forwarded anywhere.
     */
    private fun notifyAdLoaded(adListener: AdLoadListener?, loadedAd: NativeAd) {
        adListener?.onNativeAdLoaded(NativeAdWrapper(loadedAd))
    }

    override fun getTag(): String {
        return tag
    }

    override fun prepareAds(
        context: Context, shownCount: Int, viewGroup: ViewGroup,
        scenario: String, mediaAspectRatio: Int, adIndex: Int, adListener: AdLoadListener?)
    {
    }

    /**
     * Returns without loading when ads are disabled for the Application. If the application
     * context is not an Application, the check is skipped and loading still starts, with no view
     * group and index 0.
     */
    override fun requestAds(
        context: Context,
        adCardId: Int,
        maxNum: Int,
        scenario: String,
        tab: Int,
        callback: AdLoadListener?,
    ) {
        val applicationContext = context.applicationContext
        if (applicationContext is Application && isAdsEnabled(applicationContext).not()) {
            return
        }

        startLoad(context, adCardId, null, maxNum, scenario, tab, 0, callback)
    }

    override fun releaseViews(viewGroup: ViewGroup) {
    }

    /**
     * Returns false without touching any view when the view is not a NativeAdView or the task's
     * value is not a NativeAd; otherwise it returns true after registering the ad.
     */
    override fun bindNativeAdView(adsHolder: Task, nativeAdView: View): Boolean {
        if (nativeAdView !is NativeAdView) {
            return false
        }
        val nativeAd: NativeAd = adsHolder.value as? NativeAd ?: return false
        var flMediaContainer: FrameLayout? = null

        // A new MediaView replaces whatever the container held, so rebinding a reused view does
        // not stack media views; without the container, this method creates no MediaView.
        nativeAdView.findViewById<FrameLayout?>(R.id.ad_media_container)?.let { mediaContainer ->
            val mediaView = MediaView(nativeAdView.context)
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            mediaContainer.removeAllViews()
            mediaContainer.addView(mediaView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            nativeAdView.mediaView = mediaView
            flMediaContainer = mediaContainer
        }

        val headlineView: TextView? = nativeAdView.findViewById(R.id.ad_headline)
        val bodyView: TextView? = nativeAdView.findViewById(R.id.ad_body)
        val callToActionView: View? = nativeAdView.findViewById(R.id.ad_call_to_action)
        val advertiserView: TextView? = nativeAdView.findViewById(R.id.ad_advertiser)
        val iconView: ImageView? = nativeAdView.findViewById(R.id.ad_icon)

        // These assignments come before the fill-in below, which reads advertiserView back from
        // nativeAdView.
        nativeAdView.headlineView = headlineView
        nativeAdView.bodyView = bodyView
        nativeAdView.callToActionView = callToActionView
        nativeAdView.iconView = iconView
        nativeAdView.advertiserView = advertiserView

        // Headline, body, icon and rating use GONE when the ad lacks the value, while the media
        // container, call to action and advertiser use INVISIBLE and keep their space.
        headlineView?.let {
            if (nativeAd.e() != null) {
                it.visibility = View.VISIBLE
                (it as TextView).text = nativeAd.e()
            } else {
                it.visibility = View.GONE
            }
        }

        // Reads the view's current mediaView; when the container is absent, flMediaContainer stays
        // null and only the media content is updated.
        nativeAdView.mediaView?.let { mediaView ->
            if (nativeAd.g() != null) {
                if (flMediaContainer != null) {
                    flMediaContainer!!.visibility = View.VISIBLE
                }
                mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                mediaView.setMediaContent(nativeAd.g())
            } else if (flMediaContainer != null) {
                flMediaContainer!!.visibility = View.INVISIBLE
            }
        }

        bodyView?.let {
            if (nativeAd.c() != null) {
                it.visibility = View.VISIBLE
                (it as TextView).text = nativeAd.c()
            } else {
                it.visibility = View.GONE
            }
        }

        callToActionView?.let {
            if (nativeAd.d() != null) {
                it.visibility = View.VISIBLE
                (it as TextView).text = nativeAd.d()
            } else {
                it.visibility = View.INVISIBLE
            }
        }

        // The icon is shown only when both the icon and its drawable are non-null.
        iconView?.let{
            val icon = nativeAd.f()
            val iconDrawable = icon?.a()
            if (icon == null || iconDrawable == null) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                (it as ImageView).setImageDrawable(iconDrawable)
            }
        }

        // This method never assigns starRatingView, so this block acts only when nativeAdView
        // already holds a rating view.
        nativeAdView.starRatingView?.let { starRatingView ->
            if (nativeAd.i() != null) {
                starRatingView.visibility = View.VISIBLE
                (starRatingView as RatingBar).rating = nativeAd.i().toFloat()
            } else {
                starRatingView.visibility = View.GONE
            }
        }

        nativeAdView.advertiserView?.let { advertiser ->
            if (nativeAd.b() != null) {
                advertiser.visibility = View.VISIBLE
                (advertiser as TextView).text = nativeAd.b()
            } else {
                advertiser.visibility = View.INVISIBLE
            }
        }

        // The ad is registered last, after every asset view has been assigned and filled.
        nativeAdView.setNativeAd(nativeAd)
        return true
    }

}
