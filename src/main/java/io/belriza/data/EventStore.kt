/*
 * Adapts an EventDatabase to the EventSource interface: saving wraps each Event with the formatter
 * in a CaptureConfig, loading turns stored records back into Events using the formatter, logger
 * and platform type, and delete, mark-sent, archive and close pass straight to the database.
 */
package io.belriza.data

import io.belriza.CaptureConfig
import io.belriza.data.Event
import io.belriza.PlatformType
import io.belriza.log.Logger

internal open class EventStore(
    private val formatter: EventContext,
    private val platformType: PlatformType,
    private val databaseInterface: EventDatabase,
    private val logger: Logger,
) : EventSource {

    override suspend fun deleteEvents(events: List<Event>) {
        // An empty list skips the database entirely, so no delete with an empty id set is ever
        // issued.
        if (events.isNotEmpty()) {
            val eventIds = events.map { it.id }

            databaseInterface.deleteEventsByIds(eventIds)
        }
    }

    override suspend fun markEventsSent(events: List<Event>) {
        databaseInterface.markEventsSent(events)
    }

    override suspend fun archiveEvents(events: List<Event>) {
        databaseInterface.archiveEvents(events)
    }

    override fun close() {
        databaseInterface.close()
    }

    override suspend fun loadEvents(id: Int): List<Event> {
        val storedEvents = mutableListOf<Event>()

        val rawEvents = databaseInterface.loadEvents(id)

        // Conversion keeps the order in which the database returned the records.
        rawEvents.forEach { storedEvent ->
            val convertedEvent = storedEvent.toEvent(formatter, logger, platformType)
            storedEvents.add(convertedEvent)
        }

        return storedEvents
    }

    override suspend fun saveEvent(event: Event) {
        val captureConfig = CaptureConfig(
            event,
            formatter
        )

        databaseInterface.saveEvent(captureConfig)
    }

}
