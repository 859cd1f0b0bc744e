/*
 * Holds a user id and username, converted to JSON through a Moshi adapter.
 */
package io.privonor.wave.sentry.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class SentryUser(
    val id: String,
    val username: String
)
