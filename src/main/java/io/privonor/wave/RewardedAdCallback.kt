/*
 * Receives the Vungle SDK's rewarded-ad callbacks for one CacheableAdResponse and forwards them to
 * the given VungleAdapter. Impression, end and click become trackStart, trackClose and trackClick.
 * Load and play failures go to handleLoadError and handleShowError, with the Vungle error code
 * turned into a string. The load, start and left-application callbacks only log or do nothing.
 */
package io.privonor.wave

import com.vungle.ads.BaseAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleError

internal class RewardedAdCallback(
    private val adapter: VungleAdapter,
    private val cacheableAdResponse: CacheableAdResponse,
) : RewardedAdListener {

    override fun onAdLoaded(baseAd: BaseAd) = Unit

    override fun onAdStart(baseAd: BaseAd) {
        SdkLogger.logMessage("RewardedAdListener#onAdStart: ")
    }

    /**
     * Start tracking is tied to the impression callback, not to onAdStart, which only logs.
     */
    override fun onAdImpression(baseAd: BaseAd) {
        SdkLogger.logMessage("RewardedAdListener#onAdImpression: $baseAd")
        adapter.trackStart(cacheableAdResponse)
    }

    override fun onAdEnd(baseAd: BaseAd) {
        SdkLogger.logMessage("onAdEnd: ${baseAd.placementId}")
        adapter.trackClose(cacheableAdResponse)
    }

    override fun onAdClicked(baseAd: BaseAd) {
        SdkLogger.logMessage("onAdClick: ${baseAd.placementId}")
        adapter.trackClick(cacheableAdResponse)
    }

    /**
     * A reward is sent only when the placement's format is VIDEO_REWARDED, and the amount is null
     * when the placement has no rewardInfo. REWARD_DELIVERED is then tracked against the same
     * response.
     */
    override fun onAdRewarded(baseAd: BaseAd) {
        val placement = cacheableAdResponse.adResponse.placement
        if (placement.format == AdFormat.VIDEO_REWARDED) {
            adapter.notifyRepository.notifyReward(placement.rewardInfo?.amount)
            adapter.eventTrackingRepository.track(
                TrackingEvent("REWARD_DELIVERED"),
                cacheableAdResponse.adResponse,
            )
        }
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
        SdkLogger.logMessage("RewardedAdListener#onAdLeftApplication: ")
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        SdkLogger.logMessage("RewardedAdListener#onAdFailedToLoad: $adError")
        adapter.handleLoadError(
            cacheableAdResponse,
            AdError2(adError.code.toString(), adError.errorMessage),
        )
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        SdkLogger.logWarning("RewardedAdListener#onAdFailedToPlay: $adError")
        adapter.handleShowError(
            AdError2(adError.code.toString(), adError.errorMessage),
            cacheableAdResponse,
        )
    }
}
