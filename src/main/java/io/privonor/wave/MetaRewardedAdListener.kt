/*
 * Passes Meta Audience Network rewarded-video callbacks for one cached ad response to MetaAdapter.
 * Completion notifies the reward and tracks REWARD_DELIVERED, the impression callback tracks the
 * start, and clicks and closing are tracked. A load error is wrapped in an AdException and handed
 * to handleLoadError together with the adapter's error parameters.
 */
package io.privonor.wave

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAdListener

class MetaRewardedAdListener(
    private val adapter: MetaAdapter,
    private val cacheableAdResponse: CacheableAdResponse,
) : RewardedVideoAdListener {
    override fun onRewardedVideoCompleted() {
        val reward = cacheableAdResponse.adResponse.placement.reward
        // When the placement has no reward, notifyReward receives null.
        adapter.notifyRepository.notifyReward(reward?.amount)
        adapter.eventTrackingRepository.track(TrackingEvent("REWARD_DELIVERED"), cacheableAdResponse.adResponse)
    }

    override fun onAdLoaded(p0: Ad) {
        adapter.destroyAd(cacheableAdResponse)
    }

    override fun onAdClicked(p0: Ad) {
        adapter.trackClick(cacheableAdResponse)


    }

    override fun onError(p0: Ad, p1: AdError?) {
        // With a null p1, the code becomes the string "null" and the message becomes null.
        val adError = AdError2(
            p1?.errorCode.toString(),
            p1?.errorMessage,
            null,
        )
        adapter.handleLoadError(
            cacheableAdResponse,
            AdException("Meta Rewarded Ad Error", adError),
            adapter.buildErrorParams(adError)
        )
    }

    override fun onLoggingImpression(p0: Ad) {
        PrivonorLogger.logMessage("MetaRewardedAdListener#onLoggingImpression: $p0")
        adapter.trackStart(cacheableAdResponse)
    }

    override fun onRewardedVideoClosed() {
        adapter.trackClose(cacheableAdResponse)
    }
}
