/*
 * Gives BaseEvent value equality: two records are equal when event ID, timestamp and event model
 * all match. hashCode folds the same three fields with the usual 31 multiplier, so equal records
 * hash alike.
 */
package io.belriza

import java.util.UUID

class EventRecord(
    timestamp: Long = -1L,
    eventId: UUID,
    event: EventModel
) : BaseEvent(timestamp, eventId, event) {

    override fun equals(other: Any?): Boolean {
        if (other !is EventRecord) {
            return false
        }

        return (
            eventId == other.eventId &&
                timestamp == other.timestamp &&
                eventModel == other.eventModel
            )
    }

    override fun hashCode(): Int {
        var result = timestamp.hashCode()
        result = 31 * result + eventId.hashCode()
        result = 31 * result + eventModel.hashCode()
        return result
    }
}
