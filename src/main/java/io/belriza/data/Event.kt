package io.belriza.data

import java.util.Date
import java.util.UUID
import org.json.JSONObject

/** A tracked event as the SDK keeps it until its upload; [id] names it in the database. */
internal class Event(
    val id: UUID,
    val name: String,
    val dimensions: Map<String, String>,
    val value: Double,
    val unit: String?,
    val sessionId: String?,
    val happenedAt: Date,
) : JsonSerializable {
    override fun toJson(eventContext: EventContext): JSONObject = JSONObject()
        .put("id", id.toString())
        .put("name", name)
        .put("dimensions", JSONObject(dimensions))
        .put("value", value)
        .put("unit", unit)
        .put("sessionId", sessionId)
        .put("happenedAt", eventContext.formatTimestamp(happenedAt))
}

/** Where events wait for their upload. */
internal interface EventSource {
    suspend fun saveEvent(event: Event)

    /** Hands out up to [batchSize] waiting events, oldest first, and marks them as taken. */
    suspend fun loadEvents(batchSize: Int): List<Event>

    suspend fun markEventsSent(events: List<Event>)

    /** Puts taken events back among the waiting ones. */
    suspend fun archiveEvents(events: List<Event>)

    suspend fun deleteEvents(events: List<Event>)

    fun close()
}
