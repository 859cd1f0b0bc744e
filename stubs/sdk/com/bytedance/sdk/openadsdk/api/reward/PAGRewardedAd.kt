/*
 * Rewarded ads reuse PAGFullScreenAd's load and show; each close always grants 1 "reward", where
 * Pangle grants the amount and name set for the slot.
 */
package com.bytedance.sdk.openadsdk.api.reward

import com.bytedance.sdk.openadsdk.api.interstitial.PAGAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGFullScreenAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGRequest

/* STAND-IN for Pangle's rewarded ads (not served); see PAGSdk. The reward is earned on close. */

class PAGRewardedRequest : PAGRequest()

interface PAGRewardedAdLoadListener : PAGAdLoadListener<PAGRewardedAd>

interface PAGRewardedAdInteractionListener : PAGAdInteractionListener {
    fun onUserEarnedReward(item: PAGRewardItem?)

    fun onUserEarnedRewardFail(code: Int, message: String?)
}

class PAGRewardItem(val rewardAmount: Int, val rewardName: String)

class PAGRewardedAd(creative: String) : PAGFullScreenAd(creative) {
    fun setAdInteractionListener(listener: PAGRewardedAdInteractionListener?) {
        interaction = listener
    }

    override fun closed() {
        (interaction as? PAGRewardedAdInteractionListener)?.onUserEarnedReward(PAGRewardItem(1, "reward"))
        super.closed()
    }

    companion object {
        @JvmStatic
        fun loadAd(slotId: String, request: PAGRewardedRequest, listener: PAGRewardedAdLoadListener) =
            load(slotId, request, listener, ::PAGRewardedAd)
    }
}
