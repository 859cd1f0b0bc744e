/*
 * Finishes a banner load: it marks the placement as no longer loading, caches the response in the
 * metadata repository, then queues a BannerAdShowTask in the background. Being a function type, it
 * can be passed wherever a response callback is expected.
 */
package io.privonor.wave

import io.privonor.wave.sdk.banner.PrivonorBannerAdListener

internal class BannerLoadCallback2(
    private val bannerCache: BannerAdHandler,
    private val listener: PrivonorBannerAdListener?
) : (CacheableAdResponse) -> Unit {
    override fun invoke(cachedResponse: CacheableAdResponse) {
        bannerCache.getLoadingStates().put(cachedResponse.placementId, false)
        bannerCache.metadataRepository.cacheAd(cachedResponse)
        runInBackground(
            BannerAdShowTask(
                listener = listener,
                bannerCache = bannerCache,
                cacheableAdResponse = cachedResponse
            )
        )
    }
}
