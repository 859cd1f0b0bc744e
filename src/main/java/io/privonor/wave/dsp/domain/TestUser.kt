/*
 * Two nullable booleans, read and written by TestUserJsonAdapter under identical names.
 */
package io.privonor.wave.dsp.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class TestUser(
    val active: Boolean?,
    val realistic: Boolean?,
)
