package io.privonor.wave.sdk

/**
 * Hears the result of PrivonorWave.loadAd for one placement.
 */
interface PrivonorAdListener {
    /** The ad of [placementId] is loaded and cached, ready to show. */
    fun onComplete(placementId: String)

    fun onError(exception: Exception)
}
