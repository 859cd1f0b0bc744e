/*
 * Two impression outcomes, each with the lowercase string used when encoded.
 */
package io.belriza.ads

enum class AdImpressionState(
    val encodedName: String
) {
    SKIPPED(
        encodedName = "skipped"
    ),

    COMPLETED(
        encodedName = "completed"
    )
}
