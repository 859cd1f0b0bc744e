package io.privonor.wave

/**
 * An event of an ad's show that the SDK tracks ([event], e.g. START, SHOW, CLICKTRACKING), with the
 * third-party URLs that it pings.
 */
open class TrackingEvent(open val event: String, open val urls: List<String> = emptyList()) {
    open fun eventName(): String = event

    open fun urlList(): List<String> = urls

    fun urls(): List<String> = urlList()
}

/** A server-to-server call of an ad's show: a view URL, or a click URL whose answer [S2sCallbackEvent] hears. */
sealed class S2sEvent(val url: String)

class S2sUrlEvent(url: String) : S2sEvent(url)

class S2sCallbackEvent(url: String, val callback: (ClickResponse) -> Unit) : S2sEvent(url)

typealias AdResponseSink = S2sCallbackEvent

/** Pings an ad's impression trackers. */
internal class ImpressionTrackTask(
    private val eventTracker: EventTracker,
    private val impTrackers: List<String>,
) : () -> Unit {
    override fun invoke() {
        eventTracker.pingUrls(impTrackers)
    }
}
