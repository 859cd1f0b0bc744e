/*
 * Tracking event for a click, carrying the click context together with the event name and the URLs
 * to call.
 */
package io.privonor.wave

import io.privonor.wave.AdProtocol.EventContext

@ProguardKeep
internal data class ClickTrackingEvent(
    override val event: String,
    val clickInfo: EventContext.ClickInfo,
    override val urls: List<String>
) : TrackingEvent(event, urls) {
    override fun eventName() = event

    override fun urlList() = urls

    override fun toString() = "ClickTracking(event=$event, clickInfo=$clickInfo, urls=$urls)"
}
