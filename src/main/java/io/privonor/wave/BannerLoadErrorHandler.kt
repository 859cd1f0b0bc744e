/*
 * Error callback for a banner load: it marks the placement as no longer loading, drops the failed
 * response's cache entry, then starts a new async load with the same activity, config and
 * listener.
 */
package io.privonor.wave

import android.app.Activity
import io.privonor.wave.sdk.PrivonorBannerConfig
import io.privonor.wave.sdk.banner.PrivonorBannerAdListener

class BannerLoadErrorHandler(
    val adapter: BannerAdHandler,
    val placementId: String,
    val response: CacheableAdResponse,
    val activity: Activity,
    val config: PrivonorBannerConfig,
    val listener: PrivonorBannerAdListener
) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        adapter.loadingStates[placementId] = false
        adapter.metadataRepository.clearAdCache(
            response.placementId,
            AdFormat.BANNER,
            response.requestId
        )
        adapter.loadAdAsync(
            activity,
            placementId,
            config,
            listener
        )
    }
}
