/*
 * Runs as a no-argument function. The banner steps run while holding the bannerViewHandler lock
 * and the adapter step while holding the adapterFactory lock, so each block is exclusive against
 * other code that synchronizes on the same object.
 */
package io.privonor.wave

/**
 * Drops the banner of the placement, resets the adapter of the ad response's bidder
 * and reports the ad response as disabled.
 */
class DisableBidderTask(
    private val adapter: BannerAdHandler,
    private val placementId: String,
    private val cache: CacheableAdResponse,
) : () -> Unit {

    override fun invoke() {
        synchronized(adapter.bannerViewHandler) {
            adapter.bannerViewHandler.getBanners()[placementId]?.let {
                // The state is set before updateVisibility so that call sees the new value, and
                // removal comes last; a placement with no banner skips all three steps.
                it.state = 8
                adapter.bannerViewHandler.updateVisibility(placementId)
                adapter.bannerViewHandler.removeBanner(placementId)
            }
        }
        // The three Google display providers share the bidding adapter; each other provider has
        // its own getter.
        val bidder = getAdProvider(cache.adResponse)
        synchronized(adapter.adapterFactory) {
            when (bidder) {
                AdProvider.GOOGLE_AD_MANAGER,
                AdProvider.GOOGLE_AD,
                AdProvider.GOOGLE_BANNER_AD,
                -> adapter.adapterFactory.getBiddingAdapter()

                AdProvider.GOOGLE_VIDEO_AD -> {
                    adapter.adapterFactory.getVideoAdapter()
                }

                AdProvider.GOOGLE_REWARDED_AD -> {
                    adapter.adapterFactory.getRewardedAdapter()
                }

                AdProvider.GOOGLE_INTERSTITIAL_AD -> {
                    adapter.adapterFactory.getFullscreenAdapter()
                }

                AdProvider.GOOGLE_SPLASH_AD -> {
                    adapter.adapterFactory.getSplashAdapter()
                }
            }.hideBannerAd("")
        }
        // Sent even when the placement had no banner to drop.
        adapter.notifyRepository.notifyAdDisabled(cache.adResponse)
    }
}
