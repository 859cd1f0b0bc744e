package io.privonor.wave

import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

/**
 * A class that listens to interstitial events of the Mintegral SDK
 *
 * @property adapter the [MintegralAdapter] that is notified of the ad events
 * @property cacheableAdResponse the [CacheableAdResponse] of the placement
 */
internal class MintegralInterstitialListener(
    private val adapter: MintegralAdapter,
    private val cacheableAdResponse: CacheableAdResponse
) : NewInterstitialListener {
    /**
     * This method is called during the resource loading process when it fails to load resources.
     *
     * @param mBridgeIds The unique identifier associated with the Mintegral placement
     * @param errorMsg   The error message
     */
    override fun onResourceLoadFail(mBridgeIds: MBridgeIds?, errorMsg: String?) {
        // The error code is left empty, so only the SDK message (possibly null) reaches the error
        // params.
        val adLoadFailError = AdError2("", errorMsg, null)
        val adExceptionParams = adapter.buildErrorParams(adLoadFailError)
        adapter.handleLoadError(
            cacheableAdResponse,
            AdException("Failed to load Mintegral ad"),
            adExceptionParams
        )
    }

    /**
     * This method is called during the resource loading process when it successfully loads all resources.
     *
     * @param mBridgeIds The unique identifier associated with the Mintegral placement
     */
    override fun onResourceLoadSuccess(mBridgeIds: MBridgeIds?) {
        AdLogger.adLogDebug("MintegralInterstitialListener#onResourceLoadSuccess: ")
        // This callback, not onLoadCampaignSuccess, is what marks the ad as loaded for the
        // adapter.
        adapter.handleAdResult(cacheableAdResponse)
    }

    override fun onVideoComplete(mBridgeIds: MBridgeIds?) {
        AdLogger.adLogDebug("onVideoComplete: $mBridgeIds")
    }

    /**
     * Only logs here; the adapter hears of the load once resources finish in
     * onResourceLoadSuccess.
     */
    override fun onLoadCampaignSuccess(mBridgeIds: MBridgeIds?) {
        AdLogger.adLogDebug("onLoadCampaignSuccess: $mBridgeIds")
    }

    override fun onAdShow(mBridgeIds: MBridgeIds?) {
        AdLogger.adLogDebug("onAdShow: $mBridgeIds")
        // The start is tracked when the ad shows, not on video complete or end card.
        adapter.trackStart(cacheableAdResponse)
    }

    override fun onAdCloseWithNIReward(
        mBridgeIds: MBridgeIds?,
        rewardInfo: RewardInfo?,
    ) {
        // Only logs; close tracking happens in onAdClose.
        AdLogger.adLogDebug("onAdCloseWithNIReward: $mBridgeIds, $rewardInfo")
    }

    override fun onAdClose(
        mBridgeIds: MBridgeIds?,
        rewardInfo: RewardInfo?,
    ) {
        // Close is tracked whatever rewardInfo holds, including null.
        adapter.trackClose(cacheableAdResponse)
        AdLogger.adLogDebug("onAdClose: $mBridgeIds, $rewardInfo")
    }

    /**
     * Ad click callback
     *
     * @param mBridgeIds The unique identifier associated with the Mintegral placement
     */
    override fun onAdClicked(mBridgeIds: MBridgeIds?) {
        AdLogger.adLogDebug("onAdClicked: $mBridgeIds")
        adapter.trackClick(cacheableAdResponse)
    }

    override fun onEndcardShow(mBridgeIds: MBridgeIds?) {
        AdLogger.adLogDebug("onEndcardShow: $mBridgeIds")
    }

    /**
     * Callback on ad failing to display
     *
     * @param mBridgeIds The unique identifier associated with the Mintegral placement
     */
    override fun onShowFail(
        mBridgeIds: MBridgeIds?,
        errorMsg: String?,
    ) {
        AdLogger.adLogDebug("onShowFail: $mBridgeIds, $errorMsg")
        // The message is forwarded as is and may be null.
        adapter.handleShowError(errorMsg, cacheableAdResponse)
    }
}
