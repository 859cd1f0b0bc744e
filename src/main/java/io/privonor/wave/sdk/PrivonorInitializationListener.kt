package io.privonor.wave.sdk

import io.privonor.wave.AdException

/**
 * Hears the result of PrivonorWave.initialize.
 */
interface PrivonorInitializationListener {
    fun onInitializationCompleted()

    /** The SDK could not start; [exception] tells why. */
    fun onInitializationFailed(exception: AdException)
}
