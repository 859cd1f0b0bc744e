/*
 * Stores and reads events through the DAO. Saving wraps the event in a FormattedEvent built with
 * the shared formatter on the IO dispatcher, loading converts each stored row back with toEvent,
 * and the remaining calls forward directly.
 */
package io.belriza

import io.belriza.internal.DateFormatter
import io.belriza.internal.EventDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EventRepository(val formatter: DateFormatter, private val dao: EventDao, private val logger: Logger):
    EventStore {

    override suspend fun saveEvent(event: TimedBaseEvent) =
        withContext(Dispatchers.IO) {
            dao.saveEvent(FormattedEvent(event, formatter))
        }

    /**
     * Unlike saveEvent, this does not switch dispatcher, so the DAO read runs on the caller's
     * context.
     */
    override suspend fun loadEvents(limit: Int): List<TimedBaseEvent> =
        dao.loadEvents(limit).map { it.toEvent(formatter, logger) }

    override suspend fun updateEvents(events: List<FormattedEvent>) = dao.updateEvents(events)

    override suspend fun insertEvents(events: List<FormattedEvent>) = dao.insertEvents(events)

    override suspend fun deleteEvents(events: List<TimedBaseEvent>) {
        // An empty list never reaches the DAO, and events are deleted by their timeMillis values.
        if (events.isNotEmpty()) {
            dao.deleteEvents(events.map { it.timeMillis })
        }
    }

    override suspend fun deleteEvent(timeMillis: Long) = dao.deleteEvent(timeMillis)

    override fun close() = dao.close()
}
