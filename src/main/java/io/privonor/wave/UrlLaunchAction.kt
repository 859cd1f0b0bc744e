/*
 * Resolves a banner click URL through bannerAction for the banner stored under adId and passes the
 * result to a ShowBannerAdTask run through runInBackground.
 */
package io.privonor.wave

class UrlLaunchAction(
    private val handler: BannerAdController,
    private val adId: String,
    private val url: String
) : () -> Unit {
    override fun invoke() {
        val bannerView = handler.bannerViews[adId]
        // Returns without action when no banner view or cached response exists for adId.
        val cacheableAdResponse = bannerView?.cacheableAdResponse ?: return
        try {
            val processedUrl = handler.bannerAction.resolveClickUrl(
                url,
                cacheableAdResponse.adResponse
            )
            runInBackground(ShowBannerAdTask(handler, adId, processedUrl))
        } catch (e: Exception) {
            PrivonorLogger.logError(tr = e)
            handler.sentry.captureExceptionWithTags(
                "UNABLE_TO_LAUNCH_URL", AdException("failed to launch Url"), cacheableAdResponse.adResponse, url, null, null
            )
        }
    }
}
