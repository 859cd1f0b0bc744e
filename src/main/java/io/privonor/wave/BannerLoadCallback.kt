/*
 * Invoked with a cached ad response, it marks this ad id as no longer loading on the owner, then
 * runs a BannerLoadTask for it in the background.
 */
package io.privonor.wave

import io.privonor.wave.sdk.banner.PrivonorBannerAdListener

internal class BannerLoadCallback(
    private val owner: BannerAdHandler,
    private val adId: String,
    private val listener: PrivonorBannerAdListener) : (CacheableAdResponse) -> Unit {
    override fun invoke(cachedResponse: CacheableAdResponse) {
        owner.loadingStates.put(adId, false)
        runInBackground(BannerLoadTask(owner, adId))
    }
}
