package io.privonor.wave

@ProguardKeep
internal data class ClickTrackingEvent(
    val event: String,
    val clickInfo: EventContext.ClickInfo,
    val urls: List<String>
) : TrackingEvent<EventContext.ClickInfo>(event) {
    override fun eventName() = event

    override fun urlList() = urls

    /**
     * Uses the name ClickTracking rather than the data class's default name.
     */
    override fun toString() = "ClickTracking(event=$event, clickInfo=$clickInfo, urls=$urls)"
}
