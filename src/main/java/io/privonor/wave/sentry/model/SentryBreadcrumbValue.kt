/*
 * Breadcrumb entry; timestamp defaults to the current epoch time in whole seconds, and data
 * defaults to an empty map.
 */
package io.privonor.wave.sentry.model

import io.privonor.joshi.k0

@k0
data class SentryBreadcrumbValue(

    val timestamp: Long = System.currentTimeMillis() / 1000,

    val type: String,

    val category: String,

    val message: String,

    val data: Map<String, Any> = emptyMap(),

    val level: SentryLevel,
)
