package com.bytedance.sdk.openadsdk.api.banner

import android.view.View
import android.widget.TextView
import com.bytedance.sdk.openadsdk.api.interstitial.PAGAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGFullScreenAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGRequest
import com.bytedance.sdk.openadsdk.api.init.PAGSdk

/* STAND-IN for Pangle's banners (not served); see PAGSdk. A banner is its creative as a text view. */

class PAGBannerSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField val BANNER_W_320_H_50 = PAGBannerSize(320, 50)
        @JvmField val BANNER_W_300_H_250 = PAGBannerSize(300, 250)
        @JvmField val BANNER_W_728_H_90 = PAGBannerSize(728, 90)
    }
}

class PAGBannerRequest(val size: PAGBannerSize) : PAGRequest()

interface PAGBannerAdLoadListener : PAGAdLoadListener<PAGBannerAd>

class PAGBannerAd(private val creative: String) {
    /** The banner: its creative as a text view. */
    val bannerView: View by lazy { TextView(PAGSdk.context).apply { text = creative } }

    fun destroy() = Unit

    companion object {
        @JvmStatic
        fun loadAd(slotId: String, request: PAGBannerRequest, listener: PAGBannerAdLoadListener) =
            PAGFullScreenAd.load(slotId, request, listener, ::PAGBannerAd)
    }
}
