/*
 * Three nullable strings; only type has a default, null.
 */
package io.privonor.wave.dsp.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class Experiment(
    val group: String?,
    val name: String?,
    val type: String? = null,
)
