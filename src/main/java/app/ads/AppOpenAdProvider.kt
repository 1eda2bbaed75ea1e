/*
 * Builds an ad provider that fills engine slots 0 to 3 with four separately built ad engines and
 * answers slot 4 with one shared app-open engine. Any other slot falls through to the base class
 * lookup. The constructor is private, so instances come only from newBuilder().build(), which
 * registers the engines right after creating the provider.
 */
package app.ads

import ads.appopen.AppOpenAds
import ads.engine.IAppOpenAdsEngine
import ads.cache.Releasable
import ads.facebook.FacebookAds
import ads.primary.PrimaryAds
import ads.provider.AdProvider
import ads.provider.AdProviderBase
import ads.setup.AdsInitializer
import ads.yeti.YetiAds
import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdActivity
import nativeads.AdRuleRegistry

/**
 * Only the nested builder can create this class, so registerEngines always runs before a provider
 * is handed out.
 */
class AppOpenAdProvider private constructor() : AdProviderBase() {

    companion object AppOpenAdCompanion {

        /**
         * Built once when the companion is first used and shared by every provider instance,
         * because getEngine returns this same object for slot 4.
         */
        private val engine = AppOpenAds.newBuilder().build() as IAppOpenAdsEngine

        @JvmStatic
        fun newBuilder(): AppOpenAdBuilder {
            return AppOpenAdBuilder()
        }
    }

    override fun getPlacementId(): Int {
        return 4628
    }

    override fun initialize(context: Context) {
        AdsInitializer.initialize(context)
    }

    /**
     * Lists the Google Mobile Ads full-screen activity as the activity this provider shows ads in.
     */
    override fun getAdActivities(): MutableList<Class<out Activity>> {
        return mutableListOf(AdActivity::class.java);
    }

    override fun getEngine(engineId: Int): Releasable? {
        return when (engineId) {
            // slot 4 is served by the app-open engine
            4 -> { engine }
            else -> { super.getEngine(engineId) }
        }
    }

    /**
     * Slots 0 to 3 are filled here, and slot 4 is answered directly by getEngine.
     */
    fun registerEngines() {
        engines().also {
            it.put(0, PrimaryAds.newBuilder().build())
            it.put(1, FacebookAds.newBuilder().build())
            it.put(2, AdRuleRegistry.newBuilder().build())
            it.put(3, YetiAds.newBuilder().build())
        }
    }

    class AppOpenAdBuilder {
        fun build(): AdProvider {
            return AppOpenAdProvider().also { it.registerEngines() }
        }
    }
}
