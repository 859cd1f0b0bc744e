/*
 * Records one ad impression: the ad unit as a string and the reporting SDK name are fixed, while
 * network, placement, revenue and the other details are optional and mostly mutable after
 * creation.
 */
package io.belriza.ads

import io.belriza.events.Money

data class AdImpression(
    val unit: String,
    val sdkName: String,
    var network: String? = null,
    var placement: String? = null,
    var testGroup: String? = null,
    var segmentName: String? = null,
    var instanceName: String? = null,
    var bundleId: String? = null,
    var revenue: Money? = null,
    val state: AdImpressionState? = null
) {
    /**
     * Converts a typed AdUnit to its encodedName, so equality and copy work on the same string
     * form as the primary constructor.
     */
    constructor(
        unit: AdUnit,
        sdkName: String,
        network: String? = null,
        placement: String? = null,
        testGroup: String? = null,
        segmentName: String? = null,
        instanceName: String? = null,
        bundleId: String? = null,
        revenue: Money? = null,
        state: AdImpressionState? = null
    ) : this(
        unit.encodedName,
        sdkName,
        network,
        placement,
        testGroup,
        segmentName,
        instanceName,
        bundleId,
        revenue,
        state
    )
}
