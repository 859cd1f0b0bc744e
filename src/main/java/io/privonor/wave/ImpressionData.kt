/*
 * Immutable impression record whose time defaults to the current millis; every other field
 * defaults to null.
 */
package io.privonor.wave

data class ImpressionData(
    val time: Long = TimeUtils.nowMillis(),
    val cpi: String? = null,
    val cpm: String? = null,
    val auctionId: String? = null,
    val dsp: String? = null,
    val placementId: String? = null,
    val placementType: AdFormat? = null,
    val creativeId: String? = null
)
