package io.privonor.wave

/**
 * Predicate that decides whether an exception passes the filter
 */
internal val exceptionFilter: (Exception) -> Boolean = { true }
