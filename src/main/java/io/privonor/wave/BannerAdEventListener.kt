/*
 * Forwards Vungle banner callbacks to a VungleAdapter for one cached ad response. Clicks, ad end,
 * impressions and failures become tracking or error calls that each carry the same
 * CacheableAdResponse. Vungle errors are rebuilt as AdError2, with the numeric code turned into a
 * string and the SDK's error message kept. Loaded, start and left-application events are only
 * logged or ignored.
 */
package io.privonor.wave

import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleError

class BannerAdEventListener(
    val adapter: VungleAdapter,
    val cacheableAdResponse: CacheableAdResponse,
) : BannerAdListener {
    override fun onAdClicked(baseAd: BaseAd) {
        SdkLogger.logInfo("onAdClick: ${baseAd.placementId}")
        adapter.trackClick(cacheableAdResponse)
    }

    override fun onAdEnd(baseAd: BaseAd) {
        SdkLogger.logInfo("onAdEnd: ${baseAd.placementId}")
        adapter.trackClose(cacheableAdResponse)
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        SdkLogger.logInfo("BannerAdListener#onAdFailedToLoad: ${adError}")
        // handleLoadError takes the response first, while handleShowError below takes the error
        // first.
        adapter.handleLoadError(cacheableAdResponse, AdError2(adError.code.toString(), adError.errorMessage))
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        SdkLogger.logWarning(
                "BannerAdListener#onAdFailedToPlay: ${adError.localizedMessage}",
        )
        adapter.handleShowError(
                AdError2(
                        adError.code.toString(),
                        adError.errorMessage,
                ),
                cacheableAdResponse,
        )
    }

    /**
     * The impression, not onAdStart, is what triggers start tracking.
     */
    override fun onAdImpression(baseAd: BaseAd) {
        SdkLogger.logInfo("BannerAdListener#onAdImpression: $baseAd")
        adapter.trackStart(cacheableAdResponse)
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
        SdkLogger.logInfo("BannerAdListener#onAdLeftApplication: ")
    }

    override fun onAdLoaded(baseAd: BaseAd) {

    }

    override fun onAdStart(baseAd: BaseAd) {
        SdkLogger.logInfo("BannerAdListener#onAdStart: ")
    }
}
