package io.privonor.wave

import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleError

/**
 * Forwards Vungle interstitial callbacks for one cached ad response to the adapter. Load and play
 * failures become an AdError2 with the SDK code as a string and the SDK message. Impression, end
 * and click become track calls. Start and leaving the application are only logged, and a
 * successful load does nothing here.
 */
class VungleInterstitialListener(
    private val adapter: VungleAdapter,
    private val cacheableAdResponse: CacheableAdResponse
) : InterstitialAdListener {

    override fun onAdLoaded(baseAd: BaseAd) {
        //no-op
    }

    override fun onAdFailedToLoad(
        baseAd: BaseAd,
        adError: VungleError
    ) {
        WaveLogger.info("InterstitialAdListener#onAdFailedToLoad: $adError")
        // Load errors pass the response first; handleShowError below takes the error first.
        adapter.handleLoadError(
            cacheableAdResponse,
            AdError2(
                code = adError.code.toString(),
                message = adError.errorMessage
            )
        )
    }

    override fun onAdFailedToPlay(
        baseAd: BaseAd,
        adError: VungleError
    ) {
        WaveLogger.error("InterstitialAdListener#onAdFailedToPlay: $adError")
        adapter.handleShowError(
            AdError2(
                code = adError.code.toString(),
                message = adError.errorMessage
            ),
            cacheableAdResponse
        )
    }

    override fun onAdStart(baseAd: BaseAd) {
        WaveLogger.info("InterstitialAdListener#onAdStart: ")
    }

    override fun onAdImpression(baseAd: BaseAd) {
        WaveLogger.info("InterstitialAdListener#onAdImpression: $baseAd")
        // Impression tracking comes from the SDK's impression callback, not from onAdStart.
        adapter.trackImpression(cacheableAdResponse)
    }

    override fun onAdEnd(baseAd: BaseAd) {
        WaveLogger.info("onAdEnd: ${baseAd.placementId}")
        // The end of the ad is reported to the adapter as a close.
        adapter.trackClose(cacheableAdResponse)
    }

    override fun onAdClicked(baseAd: BaseAd) {
        WaveLogger.info("onAdClick: ${baseAd.placementId}")
        // Each click callback leads to one trackClick call for this response.
        adapter.trackClick(cacheableAdResponse)
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
        WaveLogger.info("InterstitialAdListener#onAdLeftApplication: ")
    }
}
