/*
 * Turns AppLovin full-screen broadcasts into ImpressionCallback events. registerListeners adds one
 * receiver for the displayed action, which builds ImpressionData from the ad, and one for the
 * hidden action, which signals a close; both post their work through runOnWorker.
 */
package io.privonor.wave

import android.content.IntentFilter
import com.applovin.impl.sdk.AppLovinBroadcastManager
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat

class AppLovinImpressionAdapter :
    ConsentDataStore(
        appCompatibilityClassName = "com.applovin.sdk.AppLovinSdk",
    ) {

    override fun registerListeners(callback: ImpressionCallback) {
        AppLovinBroadcastManager.registerReceiver({ _, extraInfo ->
            runOnWorker {
                // A null extras map, a missing "ad" key or a value that is not a MaxAd gives null,
                // and then nothing is reported.
                val ad = extraInfo?.get("ad") as? MaxAd
                if (ad != null) {
                    // dsp and placementId fall back to the network name and network placement when
                    // the first value is null.
                    callback.onImpression(
                        ImpressionData(
                            cpm = ad.revenue.toString(),
                            dsp = ad.dspName ?: ad.networkName,
                            placementId = ad.placement ?: ad.networkPlacement,
                            placementType = when (ad.format) {
                                // Only REWARDED maps to VIDEO_REWARDED; any format not listed,
                                // banners included, becomes BANNER.
                                MaxAdFormat.REWARDED -> AdFormat.VIDEO_REWARDED
                                MaxAdFormat.INTERSTITIAL,
                                MaxAdFormat.REWARDED_INTERSTITIAL,
                                MaxAdFormat.APP_OPEN -> AdFormat.VIDEO_INTERSTITIAL
                                else -> AdFormat.BANNER
                            },
                            creativeId = ad.creativeId
                        )
                    )
                }
            }
        }, IntentFilter("com.applovin.fullscreen_ad_displayed"))

        // Neither argument is read, so every hidden broadcast counts as a close.
        AppLovinBroadcastManager.registerReceiver({ _, _ ->
            runOnWorker {
                callback.onClose()
            }
        }, IntentFilter("com.applovin.fullscreen_ad_hidden"))
    }
}
