package io.privonor.wave.sentry.model

import io.privonor.joshi.JsonClass

/**
 * Both fields are required: JSON missing or nulling either one fails to parse.
 */
@JsonClass
internal data class SentryUser(
    val id: String,
    val username: String
)
