/*
 * Sizes a placement's banner WebView to fit the screen and hands it to bannerViewHandler for
 * display. The view comes from bannerEngine.bannerViews, the size from resolveBannerSize given the
 * handler's configured banner size, and only the width is clamped, in dp, before both sides are
 * converted back to pixels.
 */
package io.privonor.wave

import android.graphics.Rect
import android.graphics.RectF
import android.widget.FrameLayout

class ShowBannerTask(
    private val adapter: AdDependencies,
    private val cache: CacheableAdResponse,
) : () -> Unit {

    override fun invoke() {
        val bannerController = adapter.bannerEngine

        val bannerView = bannerController.bannerViews[cache.placementId]
        // A missing view is reported, and the safe call below then skips all the sizing.
        if (bannerView == null) {
            bannerController.sentry.sendSentryReport(
                "FAIL_LOADING_BANNER",
                "providing Webview while not ready",
                cache.adResponse,
            )
        }

        bannerView?.webView?.let {
            val metrics = DensityUtils.displayMetrics()
            val pixelSize = Rect(0, 0, metrics.widthPixels, metrics.heightPixels)
            val rectInDp = RectF(
                0f,
                0f,
                pixelSize.right.toFloat() / DensityUtils.displayMetrics().density,
                pixelSize.bottom.toFloat() / DensityUtils.displayMetrics().density,
            )

            val maxBannerSize = rectInDp.width()

            val expectedBannerSize = adapter.bannerViewHandler.getBanner(cache.placementId)

            val size = adapter.resolveBannerSize(expectedBannerSize?.config?.bannerSize, cache)

            // Example: on a screen 1080 px wide at density 3 (360 dp), a 320 dp banner keeps 320
            // and a 728 dp banner is cut to 360; the height is never clamped.
            val decidedWidth = (size.width.toFloat().takeIf { it <= maxBannerSize }
                ?: maxBannerSize)

            WaveLogger.logInfo("DefaultAdAdapter#showBannerAd: decidedWidth is: $decidedWidth")

            it.layoutParams = FrameLayout.LayoutParams(
                decidedWidth.dpToPx,
                size.height.toFloat().dpToPx,
            )

            adapter.bannerViewHandler.setBannerView(
                cache.placementId,
                it,
            )

            adapter.bannerViewHandler.handleAdapterBannerView(cache.placementId)
        }
    }
}
