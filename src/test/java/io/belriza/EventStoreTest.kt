/*
 * Exercises EventStore's event queue over EventDatabase and the metric queue's request factories.
 * loadEvents hands out unmarked events oldest first and marks them, archiveEvents unmarks them,
 * and deleteEvents removes them whether marked or not. storedNames reads rows straight from the
 * database to see marks independently of the store. The second test checks how DeleteEvent
 * combines its id list and cut-off, and how metrics are fetched, unmarked and deleted by queue id.
 */
package io.belriza

import io.belriza.data.Event
import io.belriza.data.EventDatabase
import io.belriza.data.EventStore
import io.belriza.data.JsonSerializable
import io.belriza.data.StoredRecord
import io.belriza.internal.DateFormatter
import io.belriza.storage.Command
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules of the upload queues: batches are marked as they are handed out, then deleted or unmarked. */
@RunWith(RobolectricTestRunner::class)
class EventStoreTest {
    /**
     * The store and the direct queries share one database, so each sees the other's writes.
     */
    private val database = EventDatabase.get(RuntimeEnvironment.getApplication())
    private val store = EventStore(DateFormatter(), PlatformType.ANDROID, database, TrackLogger())

    @After
    fun close() = store.close()

    /**
     * Events differ only in name and time, and the time orders them in the queue.
     */
    private fun event(name: String, at: Long) =
        Event(UUID.randomUUID(), name, mapOf("jt_level_name" to "a"), 1.5, null, "s", Date(at))

    private fun names(events: List<Event>) = events.map { it.name }

    /**
     * unMarkOnly = true returns only unmarked rows, and false returns all of them.
     */
    private suspend fun storedNames(unMarkOnly: Boolean) = database.call<List<StoredRecord>> { Command.GetAllEvent(unMarkOnly, it) }
        .map { it.toEvent(DateFormatter(), TrackLogger(), PlatformType.ANDROID).name }

    @Test
    fun batchesAreMarkedUntilDeletedOrArchived() = runBlocking {
        // Saved out of time order, yet batches come back by time: first, then second.
        store.saveEvent(event("third", 3000))
        store.saveEvent(event("first", 1000))
        store.saveEvent(event("second", 2000))

        val batch = store.loadEvents(2)
        assertEquals(listOf("first", "second"), names(batch))
        // A marked event is in no later batch.
        assertEquals(listOf("third"), names(store.loadEvents(10)))
        assertEquals(emptyList<String>(), names(store.loadEvents(10)))

        // Archiving unmarks "first" only. "second" and "third" stay marked from their batches, so
        // "first" is the one unmarked row.
        store.archiveEvents(batch.subList(0, 1))
        assertEquals(listOf("first"), storedNames(unMarkOnly = true))
        val again = store.loadEvents(10)
        // The event handed out again is the same row, with its dimensions and time intact.
        assertEquals(batch[0].id, again.single().id)
        assertEquals(mapOf("jt_level_name" to "a"), again[0].dimensions)
        assertEquals(Date(1000), again[0].happenedAt)

        // Deleting the batch removes both of its events even though "first" was marked again,
        // leaving "third".
        store.deleteEvents(batch)
        assertEquals(listOf("third"), storedNames(unMarkOnly = false))
    }

    @Test
    fun deletionKeepsToEachFilterThatIsGiven() = runBlocking {
        // Saves e1000, e2000 and e3000, created at those times.
        val events = listOf(1000L, 2000L, 3000L).map { at -> event("e$at", at).also { store.saveEvent(it) } }

        // Ids and cut-off together: only the listed events created before the cut-off.
        database.call<Unit> { Command.DeleteEvent(listOf(events[0].id, events[2].id), 2500L, it) }
        // Of the listed e1000 and e3000, only e1000 is before 2500, so it alone is deleted.
        assertEquals(listOf("e2000", "e3000"), storedNames(unMarkOnly = false))
        // With no id list the cut-off alone applies: e2000 goes, and e3000 stays.
        database.call<Unit> { Command.DeleteEvent(null, 2500L, it) }
        assertEquals(listOf("e3000"), storedNames(unMarkOnly = false))

        // Metrics and messages are named by their place in the queue.
        val metric = object : JsonSerializable {
            // The metric's JSON content plays no part in the queue rules.
            override fun toJson(eventContext: io.belriza.data.EventContext) = JSONObject().put("metric", "ClaimDuration")
        }
        // Three inserts take queue ids 1, 2 and 3.
        repeat(3) { database.call<Unit>(InsertMetricRequestFactory(CaptureSettings(metric, DateFormatter()))::createRequest) }
        // Asks for at most two metrics and gets ids 1 and 2.
        val metrics = database.call<List<StoredRecord>>(IntRequestFactory(2)::createRequest)
        assertEquals(listOf(1L, 2L), metrics.map { it.id })
        database.call<Unit>(UnMarkMetricRequestFactory(listOf(2L))::createRequest)
        database.call<Unit>(DeleteMetricsByIdRequestFactory(listOf(1L))::createRequest)
        // After 2 is unmarked and 1 deleted, a request for five returns 2 and 3.
        assertEquals(listOf(2L, 3L), database.call<List<StoredRecord>>(IntRequestFactory(5)::createRequest).map { it.id })
    }
}
