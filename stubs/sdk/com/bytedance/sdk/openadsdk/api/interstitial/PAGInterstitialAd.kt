/*
 * Every load and show here is posted through AdScreen instead of reaching the network, so a load
 * succeeds exactly when the slot id and the request's ad string are both non-blank.
 */
package com.bytedance.sdk.openadsdk.api.interstitial

import android.app.Activity
import standin.AdScreen

/* STAND-IN for Pangle's interstitial ads (not served); see PAGSdk. */

open class PAGRequest {
    var adString: String? = null
        private set

    fun setAdString(adString: String?) {
        this.adString = adString
    }
}

class PAGInterstitialRequest : PAGRequest()

interface PAGAdLoadListener<A> {
    fun onAdLoaded(ad: A?)

    fun onError(errorCode: Int, errorMsg: String)
}

interface PAGInterstitialAdLoadListener : PAGAdLoadListener<PAGInterstitialAd>

interface PAGAdInteractionListener {
    fun onAdShowed()

    fun onAdClicked()

    fun onAdDismissed()
}

interface PAGInterstitialAdInteractionListener : PAGAdInteractionListener

/** A loaded full-screen ad: its creative, shown once. */
open class PAGFullScreenAd(private val creative: String) {
    protected open var interaction: PAGAdInteractionListener? = null

    fun show(activity: Activity?) = AdScreen.post {
        if (activity != null) {
            AdScreen(activity, creative, { interaction?.onAdClicked() }, { closed() }).show()
            interaction?.onAdShowed()
        }
    }

    protected open fun closed() {
        interaction?.onAdDismissed()
    }

    companion object {
        /** Loads the ad of [slotId] from [request]'s ad string. */
        fun <A> load(slotId: String, request: PAGRequest, listener: PAGAdLoadListener<A>, make: (String) -> A) = AdScreen.post {
            val creative = request.adString
            if (slotId.isBlank() || creative.isNullOrBlank()) {
                listener.onError(20001, "no ad for slot $slotId")
            } else {
                listener.onAdLoaded(make(creative))
            }
        }
    }
}

class PAGInterstitialAd(creative: String) : PAGFullScreenAd(creative) {
    fun setAdInteractionListener(listener: PAGInterstitialAdInteractionListener?) {
        interaction = listener
    }

    companion object {
        @JvmStatic
        fun loadAd(slotId: String, request: PAGInterstitialRequest, listener: PAGInterstitialAdLoadListener) =
            load(slotId, request, listener, ::PAGInterstitialAd)
    }
}
