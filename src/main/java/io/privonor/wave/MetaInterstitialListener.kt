/*
 * Forwards Meta interstitial callbacks to MetaAdapter, passing the same CacheableAdResponse with
 * each event: load, error, click, display and dismissal each map to one adapter call, and
 * impression logging is only written to the log.
 */
package io.privonor.wave

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener

class MetaInterstitialListener(val adapter: MetaAdapter, val cacheableAdResponse: CacheableAdResponse) : InterstitialAdListener {

    override fun onAdLoaded(ad: Ad?) {
        adapter.destroyAd(cacheableAdResponse)
    }

    override fun onError(ad: Ad?, error: AdError?) {
        // Both SDK values are nullable; toString on a null yields the text null instead of
        // failing.
        val error = AdError2(
            error?.errorCode.toString(),
            error?.errorMessage.toString(),
            null
        )
        adapter.handleLoadError(cacheableAdResponse, AdException("Meta INT Ad Error", error), adapter.buildErrorParams(error))
    }

    override fun onAdClicked(ad: Ad?) {
        adapter.trackClick(cacheableAdResponse)
    }

    override fun onLoggingImpression(ad: Ad?) {
        PrivonorLogger.logInfo("MetaInterstitialListener#onLoggingImpression: $ad")
    }

    /**
     * Start is driven by display.
     */
    override fun onInterstitialDisplayed(ad: Ad?) {
        adapter.startIfNotBanner(cacheableAdResponse)
    }

    override fun onInterstitialDismissed(ad: Ad?) {
        adapter.trackClose(cacheableAdResponse)
    }
}
