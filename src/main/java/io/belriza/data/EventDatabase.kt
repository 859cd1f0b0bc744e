/*
 * Serializes every read and write of one SQLite file through a single consumer coroutine. call
 * wraps a reply channel into a Command, queues it on commands and suspends; the loop runs commands
 * in send order through execute and answers each with a Result holding the value or the exception,
 * which call rethrows. Three queue tables share one layout with a marked flag, and a one-row state
 * table holds settings read by state and written by update. The loop closes the helper and signals
 * closed only once commands is closed.
 */
package io.belriza.data

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import io.belriza.ApplicationVersion
import io.belriza.CaptureConfig
import io.belriza.ClaimsTimestamps
import io.belriza.DrainTarget
import io.belriza.GetInstallIdRequestFactory
import io.belriza.GetNextEventBatchRequestFactory
import io.belriza.InsertEventRequestFactory
import io.belriza.ListNullRequestFactory
import io.belriza.Logger
import io.belriza.MarkEventRequestFactory
import io.belriza.PlatformType
import io.belriza.SetInstallIdRequestFactory
import io.belriza.UnMarkEventRequestFactory
import io.belriza.drainChannel
import io.belriza.storage.Command
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * The SDK's one SQLite database: the queues of events, metrics and log messages that wait for
 * their upload, and the SDK's state. Only the coroutine that consumes [commands] reads or writes
 * it; each [Command] carries the channel for its reply.
 */
internal class EventDatabase private constructor(context: Context) {
    /**
     * Only the consumer coroutine asks it for writableDatabase, so opening the file and running
     * onCreate happen there, on the IO dispatcher.
     */
    private val helper = Helper(context)
    /**
     * Unlimited, so sending never suspends for room; commands wait in send order, and closing the
     * channel is what ends the loop.
     */
    private val commands = Channel<Command>(Channel.UNLIMITED)
    /**
     * One slot lets the loop's final send finish at once, even before anyone receives.
     */
    private val closed = Channel<Unit>(1)
    /**
     * Serializes installId's read-then-write: without it, two first calls could both read null and
     * store two different ids.
     */
    private val installIdLock = Mutex()

    init {
        // The scope is not kept anywhere, so nothing here cancels the loop; it runs until commands
        // is closed and emptied.
        CoroutineScope(Dispatchers.IO).launch {
            val db = helper.writableDatabase
            for (command in commands) {
                execute(db, command)
            }
            helper.close()
            closed.send(Unit)
        }
    }

    /** Sends the command that [request] makes, and returns the database's reply. */
    suspend fun <T> call(request: (Channel<*>) -> Command): T {
        // A new one-slot channel per call: the loop's single answer never suspends, and concurrent
        // callers cannot receive each other's replies.
        val reply = Channel<Result<Any?>>(1)
        commands.send(request(reply))
        // getOrThrow rethrows in the caller what the command threw in the loop; the cast to T is
        // unchecked, so T must match what that command's branch in execute returns.
        @Suppress("UNCHECKED_CAST")
        return reply.receive().getOrThrow() as T
    }

    suspend fun saveEvent(event: CaptureConfig) = call<Unit>(InsertEventRequestFactory(event)::createRequest)

    suspend fun loadEvents(batchSize: Int): List<StoredRecord> =
        call(GetNextEventBatchRequestFactory(batchSize)::createRequest)

    suspend fun markEventsSent(events: List<Event>) =
        call<Unit>(MarkEventRequestFactory(events.map { it.id })::createRequest)

    /** Unmarks the events, so that a later batch hands them out again. */
    suspend fun archiveEvents(events: List<Event>) =
        call<Unit>(UnMarkEventRequestFactory(events.map { it.id })::createRequest)

    suspend fun deleteEventsByIds(ids: List<*>) = call<Unit>(ListNullRequestFactory(ids)::createRequest)

    /** This installation's id: made on the first call, then kept. */
    suspend fun installId(): UUID = installIdLock.withLock {
        // A stored id is parsed and returned; while the state row has none, a random UUID is
        // stored and returned, and later calls read it back. A stored string that is not a UUID
        // makes fromString throw.
        call<String?>(GetInstallIdRequestFactory::createRequest)?.let(UUID::fromString)
            ?: UUID.randomUUID().also { call<Unit>(SetInstallIdRequestFactory(it.toString())::createRequest) }
    }

    /** Answers the commands sent so far, then closes the database. */
    fun close() {
        // Locks the companion, the same monitor that get's @Synchronized takes, so get cannot hand
        // out this instance while it is cleared; a later get opens a new database.
        synchronized(Companion) {
            // Clears only the registered instance, so closing an older one leaves a newer one in
            // place.
            if (instance === this) {
                instance = null
            }
        }
        runBlocking { drainChannel(DrainTarget(commands, closed)) }
    }

    /**
     * Every branch replies through answer, so a command that throws still sends a failed Result
     * and its caller resumes instead of waiting forever.
     */
    private suspend fun execute(db: SQLiteDatabase, command: Command) {
        when (command) {
            is Command.InsertEvent -> command.resultChannel.answer {
                val event = command.event.event
                // The event's UUID is the row id and its happenedAt the created_at, so event
                // batches come out in order of happening; storing the same event twice breaks the
                // primary key, and call rethrows that.
                insert(db, EVENTS, event.id, event.toJson(command.event.formatter), event.happenedAt.time)
            }
            is Command.InsertMetric -> command.resultChannel.answer {
                // A null id lets SQLite assign the next one; the stamp is the time the loop stores
                // the row.
                insert(db, METRICS, null, command.metric.metric.toJson(command.metric.formatter), System.currentTimeMillis())
            }
            is Command.InsertMessage -> command.resultChannel.answer {
                insert(db, MESSAGES, null, command.message.message.toJson(command.message.formatter), System.currentTimeMillis())
            }
            is Command.GetNextBatchAndMarkEvent -> command.resultChannel.answer { nextBatch(db, EVENTS, command.batchSize) }
            is Command.GetNextBatchAndMarkMessage -> command.resultChannel.answer { nextBatch(db, MESSAGES, command.batchSize) }
            is Command.GetNextBatchAndMarkMetric -> command.resultChannel.answer { nextBatch(db, METRICS, command.batchSize) }
            is Command.GetAllEvent -> command.resultChannel.answer { records(db, EVENTS, command.unMarkOnly, null) }
            is Command.GetAllMessage -> command.resultChannel.answer { records(db, MESSAGES, command.unMarkOnly, null) }
            is Command.GetAllMetric -> command.resultChannel.answer { records(db, METRICS, command.unMarkOnly, null) }
            is Command.MarkEvent -> command.resultChannel.answer { setMarked(db, EVENTS, command.idList, true) }
            is Command.UnMarkEvent -> command.resultChannel.answer { setMarked(db, EVENTS, command.idList, false) }
            is Command.UnMarkMessage -> command.resultChannel.answer { setMarked(db, MESSAGES, command.idList, false) }
            is Command.UnMarkMetric -> command.resultChannel.answer { setMarked(db, METRICS, command.idList, false) }
            is Command.DeleteEvent -> command.resultChannel.answer { delete(db, EVENTS, command.idList, command.cutOffMS) }
            is Command.DeleteMessage -> command.resultChannel.answer { delete(db, MESSAGES, command.idList, command.cutOffMS) }
            is Command.DeleteMetric -> command.resultChannel.answer { delete(db, METRICS, command.idList, command.cutOffMS) }
            is Command.GetAppVersionUpdateInfo -> command.resultChannel.answer {
                // Answers the version of the previous start (null on the first), and keeps this one.
                val previous = state(db) { row ->
                    row.getLongOrNull("app_version_code")?.let { ApplicationVersion(row.getStringOrNull("app_version_name"), it) }
                }
                val current = command.currentApplicationVersion
                update(db, "app_version_name" to current.name, "app_version_code" to current.code)
                // previous was read before the update, so it is the earlier start's version; e.g.
                // stored code 41 and current 42 answer 41 and leave 42 stored.
                previous
            }
            // The attribution that SetAttributionFinished stored, or null before the first.
            is Command.GetStoredOutput -> command.resultChannel.answer {
                // JSONObject throws on text it cannot parse, and call rethrows that in the caller.
                state(db) { it.getStringOrNull("attribution") }?.let { AttributionResponse(JSONObject(it)) }
            }
            is Command.GetUserId -> command.resultChannel.answer { state(db) { it.getStringOrNull("user_id") } }
            is Command.GetInstallId -> command.resultChannel.answer { state(db) { it.getStringOrNull("install_id") } }
            is Command.GetIntegritySecret -> command.resultChannel.answer { state(db) { it.getStringOrNull("integrity_secret") } }
            is Command.SetUserId -> command.resultChannel.answer { update(db, "user_id" to command.userId) }
            is Command.SetIntegritySecret -> command.resultChannel.answer { update(db, "integrity_secret" to command.secret) }
            is Command.SetInstallId -> command.resultChannel.answer { update(db, "install_id" to command.installId) }
            is Command.IsIntegrityTokenSent -> command.resultChannel.answer {
                state(db) { intToBoolean(it.getIntOrNull("integrity_token_sent") ?: 0) }
            }
            is Command.SetIntegrityTokenSent -> command.resultChannel.answer {
                update(db, "integrity_token_sent" to booleanToInt(command.isSent))
            }
            is Command.GetTestGroupId -> command.resultChannel.answer { state(db) { it.getIntOrNull("test_group_id") } }
            is Command.SetTestGroupId -> command.resultChannel.answer { update(db, "test_group_id" to command.testGroupId) }
            is Command.SetAttributionFinished -> command.resultChannel.answer {
                val now = System.currentTimeMillis()
                // first is set only while the column is empty, last on every finish; e.g. finishes
                // at 1000 and then 5000 leave first 1000 and last 5000. Test group and config are
                // overwritten each time, nulls included.
                val first = state(db) { it.getLongOrNull("attribution_first_ms") } ?: now
                update(
                    db,
                    "attribution" to command.response.json.toString(),
                    "test_group_id" to command.testGroup,
                    "sdk_config" to command.sdkConfig,
                    "attribution_first_ms" to first,
                    "attribution_last_ms" to now,
                )
            }
            is Command.GetSdkConfig -> command.resultChannel.answer { state(db) { it.getStringOrNull("sdk_config") } }
            is Command.GetAttributionTimestamps -> command.resultChannel.answer {
                // No first finish means no timestamps; a missing last falls back to first, so the
                // answer carries both values or is null.
                state(db) { row ->
                    row.getLongOrNull("attribution_first_ms")?.let { ClaimsTimestamps(it, row.getLongOrNull("attribution_last_ms") ?: it) }
                }
            }
            is Command.SetLastOpen -> command.resultChannel.answer { update(db, "last_open_ms" to command.currentMs) }
        }
    }

    /**
     * runCatching turns a throw in block into a failed Result instead of ending the loop; the cast
     * matches the Result channel that call creates.
     */
    private suspend fun SendChannel<*>.answer(block: () -> Any?) {
        @Suppress("UNCHECKED_CAST")
        (this as SendChannel<Result<Any?>>).send(runCatching(block))
    }

    private fun insert(db: SQLiteDatabase, table: String, id: Any?, record: JSONObject, createdAt: Long) {
        // Values are bound as arguments; only the table name is spliced into the SQL, and every
        // caller passes one of the table constants.
        db.execSQL("INSERT INTO $table (id, payload, created_at) VALUES (?, ?, ?)", arrayOf(id, record.toString(), createdAt))
    }

    /** The rows of a queue, oldest first; with [unMarkedOnly], only those that no batch holds. */
    private fun records(db: SQLiteDatabase, table: String, unMarkedOnly: Boolean, limit: Int?): List<StoredRecord> =
        db.query(
            table, null, if (unMarkedOnly) "marked = ?" else null, if (unMarkedOnly) arrayOf("0") else null,
            null, null, "created_at, rowid", limit?.toString(),
        ).use { cursor ->
            val records = mutableListOf<StoredRecord>()
            // Rows arrive ordered by created_at with rowid breaking ties, i.e. insertion order.
            // The id's type follows the table: text for events, a long elsewhere. The !! reads
            // rely on NOT NULL columns and on every insert getting an id.
            while (cursor.moveToNext()) {
                val id: Any = if (table == EVENTS) cursor.getStringOrNull("id")!! else cursor.getLongOrNull("id")!!
                records += StoredRecord(id, cursor.getStringOrNull("payload")!!, cursor.getLongOrNull("created_at")!!)
            }
            records
        }

    /** The next [size] unmarked rows, which are marked as they are handed out. */
    private fun nextBatch(db: SQLiteDatabase, table: String, size: Int): List<StoredRecord> =
        records(db, table, true, size).also { batch -> setMarked(db, table, batch.map { it.id }, true) }

    private fun setMarked(db: SQLiteDatabase, table: String, ids: List<*>, marked: Boolean) {
        // An empty list does nothing. Otherwise e.g. ids [7, 9] build "UPDATE t SET marked = ?
        // WHERE id IN (?, ?)", bound to the flag's integer, then 7 and 9.
        if (ids.isNotEmpty()) {
            db.execSQL(
                "UPDATE $table SET marked = ? WHERE id IN (${ids.joinToString { "?" }})",
                arrayOf(booleanToInt(marked), *ids.toTypedArray()),
            )
        }
    }

    /** Deletes the rows that match both filters that are given: the ids, and a creation before the cut-off. */
    private fun delete(db: SQLiteDatabase, table: String, ids: List<*>?, cutOffMs: Long?) {
        val conditions = mutableListOf<String>()
        val args = mutableListOf<Any?>()
        if (ids != null) {
            conditions += "id IN (${ids.joinToString { "?" }})"
            args.addAll(ids)
        }
        if (cutOffMs != null) {
            conditions += "created_at < ?"
            args.add(cutOffMs)
        }
        // Filters are joined with AND; with neither, the WHERE is left out and the whole table is
        // emptied. E.g. ids [3, 4] and cut-off 1000 give " WHERE id IN (?, ?) AND created_at < ?"
        // bound to 3, 4, 1000.
        val where = if (conditions.isEmpty()) "" else conditions.joinToString(" AND ", " WHERE ")
        db.execSQL("DELETE FROM $table$where", args.toTypedArray())
    }

    private fun <T> state(db: SQLiteDatabase, read: (Cursor) -> T): T =
        db.query(STATE, null, null, null, null, null, null).use {
            // The state table has the one row that onCreate inserts, so moveToFirst lands on it;
            // use closes the cursor once read returns, so read must return values, not the cursor.
            it.moveToFirst()
            read(it)
        }

    private fun update(db: SQLiteDatabase, vararg values: Pair<String, Any?>) {
        // No WHERE, as every change targets the one state row; e.g. user_id to "u1" and
        // test_group_id to null give "UPDATE state SET user_id = ?, test_group_id = ?" bound to
        // "u1" and NULL.
        db.execSQL("UPDATE $STATE SET " + values.joinToString { "${it.first} = ?" }, values.map { it.second }.toTypedArray())
    }

    private class Helper(context: Context) : SQLiteOpenHelper(context, NAME, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            for (table in listOf(EVENTS, METRICS, MESSAGES)) {
                // An event is named by its own UUID; metrics and messages by their place in the queue.
                val id = if (table == EVENTS) "id TEXT PRIMARY KEY" else "id INTEGER PRIMARY KEY AUTOINCREMENT"
                // marked starts at 0, so a new row waits unmarked until a batch takes it.
                db.execSQL("CREATE TABLE $table ($id, payload TEXT NOT NULL, created_at INTEGER NOT NULL, marked INTEGER NOT NULL DEFAULT 0)")
            }
            db.execSQL(
                "CREATE TABLE $STATE (user_id TEXT, install_id TEXT, test_group_id INTEGER, sdk_config TEXT, attribution TEXT, " +
                    "attribution_first_ms INTEGER, attribution_last_ms INTEGER, integrity_secret TEXT, " +
                    "integrity_token_sent INTEGER NOT NULL DEFAULT 0, last_open_ms INTEGER, app_version_name TEXT, app_version_code INTEGER)",
            )
            // Every column of this row starts NULL except integrity_token_sent at 0, so each Get
            // command answers null until its setter runs.
            db.execSQL("INSERT INTO $STATE DEFAULT VALUES")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    companion object {
        const val NAME = "belriza.db"
        private const val EVENTS = "events"
        private const val METRICS = "metrics"
        private const val MESSAGES = "messages"
        private const val STATE = "state"

        private var instance: EventDatabase? = null

        /** The process's one database, opened on first use. */
        @Synchronized
        fun get(context: Context): EventDatabase =
            instance ?: EventDatabase(context.applicationContext).also { instance = it }
    }
}

/** A row of a queue: its id, its record as JSON, and when it was stored (for an event: when it happened). */
internal class StoredRecord(val id: Any, val payload: String, val createdAt: Long) {
    /** The event that this row holds. The payload carries all of it: the store's formatter, logger and platform are not needed. */
    fun toEvent(formatter: EventContext, logger: Logger, platformType: PlatformType): Event {
        val json = JSONObject(payload)
        val dimensions = json.getJSONObject("dimensions")
        // Only event rows fit: their id is the UUID text, while a metric or message row's Long id
        // fails the String cast. happenedAt comes from createdAt, where the insert stored it.
        return Event(
            UUID.fromString(id as String),
            json.getString("name"),
            dimensions.keys().asSequence().associateWith { dimensions.getString(it) },
            json.getDouble("value"),
            json.opt("unit") as String?,
            json.opt("sessionId") as String?,
            Date(createdAt),
        )
    }
}
