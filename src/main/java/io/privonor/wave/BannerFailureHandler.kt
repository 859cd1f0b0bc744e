/*
 * Used as the error callback for a banner load: ignores the exception, clears the placement's
 * loading flag, records its format as BANNER, then starts a fresh asynchronous load with the same
 * activity, config and listener.
 */
package io.privonor.wave

import android.app.Activity
import io.privonor.wave.sdk.PrivonorBannerConfig
import io.privonor.wave.sdk.banner.PrivonorBannerAdListener

class BannerFailureHandler(
    val bannerManager: BannerAdHandler,
    val placementId: String,
    val activity: Activity,
    val config: PrivonorBannerConfig,
    val adListener: PrivonorBannerAdListener,
) : (Exception) -> Unit {

    override fun invoke(error: Exception) {
        bannerManager.isLoading.put(placementId, false)
        bannerManager.metadataRepository.saveAdFormat(placementId, AdFormat.BANNER)
        bannerManager.loadAdAsync(
            placementId = placementId,
            context = activity,
            config = config,
            adListener = adListener
        )
    }
}
