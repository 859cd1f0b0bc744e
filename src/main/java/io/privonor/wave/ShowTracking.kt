package io.privonor.wave

/**
 * A SHOW tracking event that carries the ad load result and its tracking URLs, which default to
 * empty.
 */
data class ShowTracking(
    val location: AdProtocol.EventContext.ClickInfo.AdLoadResult,
    val trackingUrls: List<String> = listOf()
) : TrackingEvent(
    "SHOW",
    trackingUrls
)
