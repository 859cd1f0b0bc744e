/*
 * Each show uses up the creative its load took from the bid, and every close reports a complete
 * view, where Mintegral reports whether it was watched through.
 */
package com.mbridge.msdk.newinterstitial.out

import android.content.Context
import com.mbridge.msdk.out.BidAd
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

/*
 * STAND-IN for Mintegral's interstitial module (not served): loads an interstitial from a won bid's
 * token and shows it, reporting through NewInterstitialListener on the main thread.
 */

class MBBidInterstitialVideoHandler(context: Context, placementId: String?, unitId: String?) {
    private val ids = MBridgeIds(placementId, unitId)
    private val ad = BidAd(context)
    private var listener: NewInterstitialListener? = null

    val isBidReady: Boolean get() = ad.creative != null

    fun setInterstitialVideoListener(listener: NewInterstitialListener?) {
        this.listener = listener
    }

    fun loadFromBid(token: String?) = ad.load(token, {
        listener?.onLoadCampaignSuccess(ids)
        listener?.onResourceLoadSuccess(ids)
    }, { listener?.onResourceLoadFail(ids, it) })

    fun showFromBid() = ad.show({ listener?.onAdShow(ids) }, { listener?.onAdClicked(ids) }, {
        listener?.onVideoComplete(ids)
        listener?.onAdClose(ids, RewardInfo(true))
    }, { listener?.onShowFail(ids, it) })
}

interface NewInterstitialListener {
    fun onLoadCampaignSuccess(ids: MBridgeIds?)

    fun onResourceLoadSuccess(ids: MBridgeIds?)

    fun onResourceLoadFail(ids: MBridgeIds?, errorMsg: String?)

    fun onAdShow(ids: MBridgeIds?)

    fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?)

    fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?)

    fun onShowFail(ids: MBridgeIds?, errorMsg: String?)

    fun onAdClicked(ids: MBridgeIds?)

    fun onVideoComplete(ids: MBridgeIds?)

    fun onEndcardShow(ids: MBridgeIds?)
}
