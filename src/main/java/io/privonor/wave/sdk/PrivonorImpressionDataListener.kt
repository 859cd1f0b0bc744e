package io.privonor.wave.sdk

/**
 * Hears each paid impression of an ad, with its revenue.
 */
fun interface PrivonorImpressionDataListener {
    fun onImpression(impression: PrivonorAdImpression)
}
