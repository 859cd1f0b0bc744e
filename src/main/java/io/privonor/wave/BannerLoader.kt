/*
 * Renders a banner's HTML into the holder's WebView under a base URL built from the banner's id.
 */
package io.privonor.wave

internal class BannerLoader(
    private val ad: CacheableAdResponse,
    private val view: AdHolderEntry
) : () -> Unit {
    override fun invoke() {
        // The id falls back from bannerId to placementId to adId; if all three are null, the URL
        // ends in the text null.
        val bannerId = ad.adResponse.adResponseData.bannerId ?: ad.adResponse.adResponseData.placementId ?: ad.adResponse.adResponseData.adId
        view.webView.loadDataWithBaseURL(
            "https://banner.adserver.example/$bannerId",
            ad.adResponse.adResponseData.html,
            "text/html",
            "UTF-8",
            null
        )
    }
}
