package io.privonor.wave.sdk

/**
 * Hears whether an ad adapter started.
 */
interface PrivonorAdapterListener {
    fun onComplete()

    fun onComplete(exception: Exception)
}
