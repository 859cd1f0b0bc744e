package com.ironsource.mediationsdk.impressionData

/** STAND-IN for IronSource's impression data (not served): one shown ad and what it earned. */
class ImpressionData(
    val adUnit: String?,
    val adNetwork: String?,
    val placement: String?,
    val auctionId: String?,
    val revenue: Double?,
) {
    override fun toString() = "ImpressionData(adUnit=$adUnit, adNetwork=$adNetwork, placement=$placement, revenue=$revenue)"
}

/** STAND-IN: hears each impression of IronSource's mediation. */
fun interface ImpressionDataListener {
    fun onImpressionSuccess(impressionData: ImpressionData)
}
