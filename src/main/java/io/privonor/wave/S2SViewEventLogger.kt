/*
 * Success callback for an S2S view event: it ignores its Unit argument and logs an info line with
 * the event id first, then the event source's fields.
 */
package io.privonor.wave

internal class S2SViewEventLogger(private val eventId: String, private val viewEventSender: S2SEventSource) : (Unit) -> Unit
{
    override fun invoke(view: Unit)
    {
        Logger.instance.infoWithTag(LogCategory.S2S, LogCategory.Network, "Successfully sent S2S view event", EventIdKey.EVENT_ID to eventId, *viewEventSender.fields())
    }
}
