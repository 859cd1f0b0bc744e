/*
 * Under a lock on the banner view handler, resets the load state of the response's placement to 0
 * and refreshes its visibility, skipping both if the placement has no entry. It then tells the
 * provider's adapter that the banner was shown and posts a ReloadBannerAction to the worker.
 */
package io.privonor.wave

internal class ClearPlacementAction(
    private val manager: BannerAdHandler,
    private val response: CacheableAdResponse,
) : () -> Unit {
    override fun invoke() {
        val bannerViewHandler = manager.bannerViewHandler
        val placementId = response.placementId
        synchronized(bannerViewHandler) {
            bannerViewHandler.banners[placementId]?.let { state ->
                state.loadState = 0
                bannerViewHandler.updateVisibility(placementId)
            }
        }

        val advancedBidding = getAdProvider(response.adResponse)
        manager.adapterFactory.getAdvancedBiddingAdapter(advancedBidding)
            .onBannerAdShown(response.placementId)

        ReloadBannerAction(manager, response).postToWorker()
    }
}
