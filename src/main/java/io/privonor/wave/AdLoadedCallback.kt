/*
 * Swaps in a newly loaded banner: it clears the previous ad's cache entry by request id, caches
 * the new ad, queues CacheAdTask and then shows the ad.
 */
package io.privonor.wave

internal class AdLoadedCallback(
    private val ad: CacheableAdResponse?,
    private val adManager: BannerAdHandler,
    private val placementId: String,
) : (CacheableAdResponse) -> Unit {
    override fun invoke(ad: CacheableAdResponse) {
        // this.ad is the old banner and the parameter is the new one; with no old banner nothing
        // is cleared.
        this.ad?.let { adManager.metadataRepository.clearAdCache(placementId, AdFormat.BANNER, it.requestId) }
        adManager.metadataRepository.cacheAd(ad)
        runInBackground(CacheAdTask(adManager.notifyRepository, ad.placementId))
        adManager.showBannerAd(ad)
    }
}
