/*
 * Enumerates the two adapter kinds known here: MINTEGRAL and DEFAULT.
 */
package io.privonor.programmatic.sdk.adapter

enum class PrivonorAdapters {
    MINTEGRAL,
    DEFAULT
}
