package io.privonor.wave.sdk

import io.privonor.wave.AdServiceLocator

/**
 * One paid impression: the user, the placement and its format ([type]: BANNER, VIDEO_INTERSTITIAL
 * or VIDEO_REWARDED), the network that served it ([bidderName]) and the revenue it earned.
 */
class PrivonorAdImpression(
    val userId: String,
    val placementId: String,
    val type: String,
    val bidderName: String,
    val revenue: Double?,
) {
    /** The app the impression was shown in. */
    val appId: String
        get() = if (AdServiceLocator.isInitialized) AdServiceLocator.applicationContext.packageName else ""

    val allData: String
        get() = "userId=$userId, placementId=$placementId, type=$type, bidderName=$bidderName, revenue=$revenue, appId=$appId"
}
