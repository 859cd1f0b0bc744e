/*
 * Turns Meta banner callbacks for one response into MetaAdapter calls: a load success shows the
 * banner and reports it, clicks are tracked, and errors are wrapped and sent through
 * handleLoadError.
 */
package io.privonor.wave

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener

/**
 * Routes Meta banner events into the adapter.
 */
class MetaBannerAdListener(
    private val adapter: MetaAdapter,
    private val cacheableAdResponse: CacheableAdResponse
) : AdListener {

    override fun onAdLoaded(ad: Ad?) {
        // A successful load goes to destroyAd, which for banners displays the view and reports
        // success.
        adapter.destroyAd(cacheableAdResponse)
    }

    override fun onAdClicked(ad: Ad?) {
        adapter.trackClick(cacheableAdResponse)
    }

    override fun onError(ad: Ad?, error: AdError?) {
        // A null error gives the literal strings "null" for code and message, because toString is
        // called on the nullable values.
        val throwable = AdError2(
            error?.errorCode.toString(),
            error?.errorMessage.toString(),
            null
        )
        adapter.handleLoadError(
            cacheableAdResponse = cacheableAdResponse,
            privonorException = AdException("Meta Banner Ad Error", throwable),
            additionalTags = adapter.buildErrorParams(
                e = throwable
            )
        )
    }

    override fun onLoggingImpression(ad: Ad?) {
        // Banner impressions are ignored here, since banners are started from onBannerAdShown.
        adapter.startIfNotBanner(cacheableAdResponse)
    }
}
