/*
 * Relays the ad SDK's rewarded-ad callbacks for one CacheableAdResponse to PangleAdapter. Clicks,
 * shows and dismissals map directly, and a reward failure is handled as a show error.
 */
package io.privonor.wave

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener

internal class RewardedInteractionListener(
    private val adapter: PangleAdapter,
    private val cacheableAdResponse: CacheableAdResponse,
) : PAGRewardedAdInteractionListener {
    override fun onAdClicked() {
        adapter.trackClick(cacheableAdResponse)
    }

    override fun onAdDismissed() {
        adapter.onAdClosed(cacheableAdResponse)
    }

    override fun onAdShowed() {
        adapter.onAdStarted(cacheableAdResponse)
    }

    override fun onUserEarnedReward(p0: PAGRewardItem?) {
        // A reward is delivered only for a non-null item on a VIDEO_REWARDED placement. The amount
        // notified is the placement's configured reward, which may be null, and a REWARD_DELIVERED
        // event is tracked after it.
        if (p0 != null) {
            val reward = p0.rewardAmount
            val placement = cacheableAdResponse.adResponse.placement
            if (placement.adFormat == AdFormat.VIDEO_REWARDED) {
                adapter.notifyRepository.notifyReward(placement.reward?.amount)
                adapter.eventTrackingRepository.track(
                    TrackingEvent("REWARD_DELIVERED"),
                    cacheableAdResponse.adResponse
                )
            }
        }
    }

    override fun onUserEarnedRewardFail(p0: Int, p1: String?) {
        adapter.handleShowError(cacheableAdResponse)
    }
}
