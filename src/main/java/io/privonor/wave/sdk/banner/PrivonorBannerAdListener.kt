package io.privonor.wave.sdk.banner

import io.privonor.wave.AdException

/** Hears, on the main thread, whether a banner's load succeeded. */
interface PrivonorBannerAdListener {
    fun onBannerAdLoaded(placementId: String)

    fun onBannerAdLoadFailed(exception: AdException)
}
