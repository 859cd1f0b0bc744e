package io.privonor.wave.sentry.model

import io.privonor.joshi.k0

/**
 * values holds untyped elements and defaults to an empty list when not passed.
 */
@k0
data class SentryBreadcrumbs(

    val values: List<Any> = emptyList(),
)
