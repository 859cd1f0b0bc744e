package io.privonor.wave.dsp.domain

import io.privonor.joshi.k0

/**
 * There are no defaults, so all four values must be passed, even as null.
 */
@k0
public data class Campaign(
    val id: String?,
    val creativeId: String?,
    val appBundle: String?,
    val language: String?,
)
