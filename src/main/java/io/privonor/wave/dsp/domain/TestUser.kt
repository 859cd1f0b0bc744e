package io.privonor.wave.dsp.domain

import io.privonor.joshi.k0

/**
 * Each flag has three states: true, false, or null when its key is missing.
 */
@k0
public data class TestUser(
    val active: Boolean?,
    val realistic: Boolean?,
)
