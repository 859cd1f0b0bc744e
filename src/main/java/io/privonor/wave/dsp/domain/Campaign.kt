/*
 * Four nullable strings, read and written by CampaignJsonAdapter under identical names.
 */
package io.privonor.wave.dsp.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class Campaign(
    val id: String?,
    val creativeId: String?,
    val appBundle: String?,
    val language: String?,
)
