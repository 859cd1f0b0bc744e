/*
 * Watches the banner WebView for one placement. A finished page reports the ad as started. Every
 * navigation is intercepted and its URL is handed to a worker-thread action instead of being
 * loaded in the WebView.
 */
package io.privonor.wave

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal class BannerWebViewClient(
    private val placementId: String,
    private val bannerEngine: BannerAdController,
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        val actualUrl = url ?: ""
        val bannerView = bannerEngine.bannerViews[placementId]
        // Does nothing if no banner view or cached response is registered for this placement.
        val cacheableAdResponse = bannerView?.cacheableAdResponse ?: return
        val adResponse = cacheableAdResponse.adResponse
        // The markup's view URL takes priority, and the page URL is only the fallback; a null page
        // URL falls back to an empty string.
        val viewUrl = adResponse.bidResponse.markup?.ext?.viewUrl ?: actualUrl
        SdkLogger.logInfo("BannerEngine#onPageFinishLoading: $actualUrl")
        bannerEngine.bannerAction.onAdStarted(viewUrl, adResponse)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: ""
        postToWorker(UrlLaunchAction(bannerEngine, placementId, url))
        // Returning true stops the WebView from navigating by itself.
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        postToWorker(UrlLaunchAction(bannerEngine, placementId, url ?: ""))
        return true
    }
}
