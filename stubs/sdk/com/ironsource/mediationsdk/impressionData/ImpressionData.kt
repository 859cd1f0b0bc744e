package com.ironsource.mediationsdk.impressionData

/**
 * STAND-IN for IronSource's impression data (not served): one shown ad and what it earned. The
 * stand-in runs no A/B tests, user segments or named network instances, so those stay null.
 */
class ImpressionData(
    val adUnit: String?,
    val adNetwork: String?,
    val placement: String?,
    val auctionId: String?,
    val revenue: Double?,
    val ab: String? = null,
    val segmentName: String? = null,
    val instanceName: String? = null,
) {
    override fun toString() = "ImpressionData(adUnit=$adUnit, adNetwork=$adNetwork, placement=$placement, revenue=$revenue)"
}

/** STAND-IN: hears each impression of IronSource's mediation. */
fun interface ImpressionDataListener {
    fun onImpressionSuccess(impressionData: ImpressionData)
}
