package io.privonor.wave.dsp.domain

import io.privonor.joshi.k0

/**
 * type defaults to null, so omitting it is the same as passing null. group and name must always be
 * given.
 */
@k0
public data class Experiment(
    val group: String?,
    val name: String?,
    val type: String? = null,
)
