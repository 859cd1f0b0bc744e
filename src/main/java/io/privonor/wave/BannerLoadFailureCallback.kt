/*
 * Handles a failed banner load for one placement by clearing its loading and showing flags in the
 * owner's shared maps and dropping the cached ad for this request id. It then hands the exception
 * and optional listener to the owner's error handling.
 */
package io.privonor.wave

import io.privonor.wave.sdk.banner.PrivonorBannerAdListener

internal class BannerLoadFailureCallback(
    private val owner: BannerAdHandler,
    private val placementId: String,
    private val cacheableAdResponse: CacheableAdResponse,
    private val listener: PrivonorBannerAdListener?
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        owner.getLoadingStates()[placementId] = false
        owner.getShowingStates()[placementId] = false
        owner.metadataRepository.clearAdCache(
            placementId,
            AdFormat.BANNER,
            cacheableAdResponse.requestId
        )
        owner.handleLoadError(
            placementId = placementId,
            e = exception,
            listener = listener
        )
    }
}
