package io.privonor.wave.sentry.model

import io.privonor.joshi.d0
import io.privonor.joshi.k0

/**
 * Missing JSON keys fall back to these values through the adapter's mask.
 */
@k0
internal data class SentrySdk(
    @d0(name = "name")
    val sdkName: String = "io.privonor.wave",
    @d0(name = "version")
    val sdkVersion: String = "1.3.5"
)
