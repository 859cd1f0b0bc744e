/*
 * Breadcrumb list for Moshi; values defaults to an empty list when omitted.
 */
package io.privonor.wave.sentry.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SentryBreadcrumbs(

    val values: List<Any> = emptyList(),
)
