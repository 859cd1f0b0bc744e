/*
 * Forwards Mintegral rewarded-video callbacks for one cached ad response to the adapter. A video
 * load success hands the ad over as a result, and load and show failures become adapter errors.
 * Show, click and close are tracked, and a close with a complete view also notifies the reward
 * amount and tracks REWARD_DELIVERED. The remaining callbacks only log.
 */
package io.privonor.wave

import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

internal class MintegralRewardedAdListener(
    private val adapter: MintegralAdapter,
    private val cacheableAdResponse: CacheableAdResponse,
) : RewardVideoListener {
    /**
     * Only this video-ready callback delivers the ad to the adapter; onLoadSuccess just logs.
     */
    override fun onVideoLoadSuccess(units: MBridgeIds?) {
        PrivonorLogger.logMessage("MintegralRewardedVideoListener#onVideoLoadSuccess: ")
        adapter.handleAdResult(cacheableAdResponse)
    }

    override fun onLoadSuccess(units: MBridgeIds?) {
        PrivonorLogger.logMessage("MintegralRewardedVideoListener#onLoadSuccess: ")
    }

    /**
     * The exception text is fixed, so the Mintegral message reaches the adapter only through the
     * error params.
     */
    override fun onVideoLoadFail(units: MBridgeIds?, errorMsg: String?) {
        adapter.handleLoadError(
            cacheableAdResponse = cacheableAdResponse,
            privonorException = AdException("Failed to load Mintegral Rewarded Ad"),
            additionalTag = adapter.buildErrorParams(AdError("", errorMsg, null)),
        )
    }

    override fun onAdShow(units: MBridgeIds?) {
        PrivonorLogger.logMessage("MintegralRewardedVideoListener#onAdShow: ")
        adapter.trackStart(cacheableAdResponse)
    }

    override fun onAdClose(units: MBridgeIds?, rewardInfo: RewardInfo?) {
        PrivonorLogger.logMessage("MintegralRewardedVideoListener#onAdClose: ")

        adapter.trackClose(cacheableAdResponse)

        // The reward is granted only when rewardInfo is non-null and reports a complete view; any
        // other close is tracked without a reward.
        rewardInfo?.takeIf { it.isCompleteView }?.let {
            // The amount passed is null when the placement has no reward.
            adapter.notifyRepository.notifyReward(cacheableAdResponse.adResponse.placement.reward?.amount)
            adapter.eventTrackingRepository.track(
                TrackingEvent("REWARD_DELIVERED"),
                cacheableAdResponse.adResponse
            )
        }
    }

    override fun onShowFail(units: MBridgeIds?, errorMsg: String?) {
        adapter.handleShowError(errorMsg, cacheableAdResponse)
    }

    override fun onVideoAdClicked(units: MBridgeIds?) {
        adapter.trackClick(cacheableAdResponse)
    }

    override fun onVideoComplete(units: MBridgeIds?) {
        PrivonorLogger.logMessage("MintegralRewardedVideoListener#onVideoComplete: ")
    }

    override fun onEndcardShow(units: MBridgeIds?) {
        PrivonorLogger.logMessage("MintegralRewardedVideoListener#onEndcardShow: ")
    }
}
