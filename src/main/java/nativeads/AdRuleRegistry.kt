/*
 * Builds a slot cache that holds one instance of each native ad rule, keyed by that rule's id in
 * the inherited caches map. Callers get a Builder from create(), and build() constructs the
 * registry and fills it before handing it back as a Releasable.
 */
package nativeads

import ads.cache.NativeSlotCache
import ads.cache.Releasable

class AdRuleRegistry private constructor() : NativeSlotCache() {
    class Builder {
        fun build(): Releasable {
            val registry = AdRuleRegistry()
            // Filling the map before returning means a registry from build() already holds all
            // eight rules.
            registry.registerRules()
            return registry
        }
    }

    fun registerRules() {
        val medium1Rule = Medium1NativeAdsRule()
        caches[medium1Rule.ruleId] = medium1Rule

        val medium2Rule = Medium2NativeAdsRule()
        caches[medium2Rule.ruleId] = medium2Rule

        val detailsRule = DetailsNativeAdsRule()
        caches[detailsRule.ruleId] = detailsRule

        val extraRule = ExtraNativeAdsRule()
        caches[extraRule.ruleId] = extraRule

        val bannerRule = BannerNativeAdsRule()
        caches[bannerRule.ruleId] = bannerRule

        val exitRule = ExitNativeAdsRule()
        caches[exitRule.ruleId] = exitRule

        val loadRule = LoadNativeAdsRule()
        caches[loadRule.getRuleId()] = loadRule

        val fullscreenRule = FullscreenNativeAdsRule()
        caches[fullscreenRule.ruleId] = fullscreenRule
    }

    companion object {
        fun create() = Builder()
    }
}
