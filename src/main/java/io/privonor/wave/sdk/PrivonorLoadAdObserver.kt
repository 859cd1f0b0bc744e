package io.privonor.wave.sdk

import io.privonor.wave.domain.PrivonorResults

/**
 * Hears the end of one load: its result carries the placement id.
 */
fun interface PrivonorLoadAdObserver {
    fun onComplete(result: PrivonorResults<String>)
}
