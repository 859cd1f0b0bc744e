/*
 * Measures how long passes between a start event and a matching finish or fail event. Each open
 * timer is stored as a string in SharedPreferences, so it survives process restarts. The init
 * block sets which event names start timers and which stop them, and keys each timer by event name
 * plus chosen dimension values. stopEvent either writes a new record for a start event, or loads,
 * pauses, deletes and returns the total for a stop event. onStart and onStop resume or pause every
 * stored record, and drop unreadable or thirty-day-old ones on that pass.
 */
package io.belriza

import android.content.Context
import android.content.SharedPreferences
import io.belriza.events.Dimension
import io.belriza.util.PreferencesIo
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking

/**
 * Tracker that measures time the user spent on certain event.
 */
class EventTimeTracker internal constructor(context: Context, private val timeSource: TimeSource) : Tracker {
    internal constructor(context: Context) : this(context, SystemTimeSource())

    interface TimeSource {
        fun now(): Long
    }

    private class SystemTimeSource : TimeSource {
        override fun now(): Long {
            return System.currentTimeMillis()
        }
    }

    /**
     * A null stopFor marks a start-event config; otherwise it lists the start event names whose
     * timers this stop event closes.
     */
    private class EventConfig(val stopFor: Array<String>?, val relevantDimensions: Array<String>) {
        constructor(relevantDimensions: Array<String>) : this(null, relevantDimensions)
    }

    private val timeRecords: MutableMap<String, EventConfig> = HashMap()

    private val started = AtomicBoolean(false)
    private val preferences: SharedPreferences = PreferencesIo.getPreferences(context, PREFERENCES_NAME, 0)

    override fun onStart() {
        // getAndSet turns a repeated onStart without an onStop between into a no-op, so records
        // are not resumed twice.
        if (started.getAndSet(true)) {
            return
        }
        forEachStoredRecord { record, source -> record.resume(source) }
    }

    override fun onStop() {
        if (!started.getAndSet(false)) {
            return
        }
        forEachStoredRecord { record, source -> record.pause(source) }
    }

    /**
     * Returns elapsed milliseconds only for a stop event with a matching stored timer; start
     * events and untracked names both give -1.0. runBlocking blocks the calling thread until the
     * preferences work ends.
     */
    override fun stopEvent(event: UserEvent): Double = runBlocking {
        val config = timeRecords[event.name]
                ?: // Not a trackable event
                return@runBlocking -1.0
        var time = -1.0
        if (config.stopFor == null) {
            startTimers(event, config.relevantDimensions, preferences)
        } else {
            time = stopTimers(event, config.stopFor, config.relevantDimensions, preferences)
        }
        time
    }

    private fun registerEvents(startEvents: Array<String>, stopEvents: Array<String>, relevantDimensions: Array<String>) {
        // Sorting in place fixes the order of dimensions inside keys, so start and stop events
        // build identical keys however the names were listed.
        relevantDimensions.sort()
        val startConfig = EventConfig(relevantDimensions)
        val stopConfig = EventConfig(startEvents, relevantDimensions)
        for (event in startEvents) {
            timeRecords[event] = startConfig
        }
        for (event in stopEvents) {
            timeRecords[event] = stopConfig
        }
    }

    /**
     * With one relevant dimension "d" whose value is "x", event "e" becomes "e:d:x"; a missing
     * dimension gives "e:d:", so events lacking it still share one key.
     */
    private fun buildKey(key: String,
                         dimensions: Map<String, String>, 
                         relevantDimensions: Array<String>): String {
        val newKey = StringBuilder()
        newKey.append(key)
        for (dim in relevantDimensions) {
            val value = dimensions[dim] ?: ""
            newKey.append(':')
            newKey.append(dim)
            newKey.append(':')
            newKey.append(value)
        }
        return newKey.toString()
    }

    private fun startTimers(event: UserEvent, relevantDimensions: Array<String>, preferences: SharedPreferences) {
        PreferencesIo.withIO(preferences) {
            val editor: SharedPreferences.Editor = edit()
            val key = buildKey(event.name, event.dimensions, relevantDimensions)
            // Saving under an existing key overwrites it, so a repeated start with the same
            // dimensions restarts that timer from zero.
            val record = TimeRecord(key, timeSource)
            record.save(editor)
            editor.apply()
        }
    }

    private fun stopTimers(event: UserEvent, stopFor: Array<String>, relevantDimensions: Array<String>, preferences: SharedPreferences): Double {
        for (otherEvent in stopFor) {
            // Uses the start event's name with the stop event's dimensions, so only a start with
            // the same relevant dimension values matches. The first match wins and is removed, so
            // a second stop for it returns -1.0.
            val key = buildKey(otherEvent, event.dimensions, relevantDimensions)
            var record = TimeRecord.load(key, preferences, timeSource) ?: continue
            // Pausing folds the time since the last resume into totalMillis before it is read.
            record.pause(timeSource)
            PreferencesIo.withIO(preferences) {
                val editor: SharedPreferences.Editor = edit()
                editor.remove(key)
                editor.apply()
            }
            return record.totalMillis.toDouble()
        }
        return -1.0
    }

    private fun forEachStoredRecord(action: (TimeRecord, TimeSource) -> Unit) {
        PreferencesIo.withIO(preferences) {
            // The editor clears every entry first and re-saves only records that parse and are not
            // expired. Non-string values, unparsable strings and expired records are therefore
            // deleted on apply.
            val editor: SharedPreferences.Editor = edit().clear()
            for ((key, val_data) in all) {
                if (val_data !is String) {
                    continue
                }
                try {
                    val record = TimeRecord.parse(key, val_data, timeSource)
                    if (!record.isExpired(timeSource)) {
                        action(record, timeSource)
                        record.save(editor)
                    }
                } catch (ignore: Throwable) {
                }
            }
            editor.apply()
        }
    }

    private class TimeRecord {
        private val key: String
        private var startTime: Long
        var totalMillis: Long = 0
        private var resumeTime: Long

        fun isExpired(timeSource: TimeSource): Boolean {
            // A record counts as expired once its start lies more than THIRTY_DAYS before now,
            // whatever time was accumulated.
            return startTime < timeSource.now() - THIRTY_DAYS
        }

        fun pause(timeSource: TimeSource) {
            // A resumeTime of 0 marks a paused record. Example: resumeTime 1000, now 4000,
            // totalMillis 500 gives 3500.
            if (resumeTime > 0) {
                totalMillis += timeSource.now() - resumeTime
            }
            resumeTime = 0
        }

        fun resume(timeSource: TimeSource) {
            resumeTime = timeSource.now()
        }

        /**
         * Stored form is "startTime:totalMillis:resumeTime", the exact layout parse reads back.
         */
        fun save(editor: SharedPreferences.Editor) {
            val str = StringBuilder()
            str.append(startTime)
            str.append(':')
            str.append(totalMillis)
            str.append(':')
            str.append(resumeTime)
            editor.putString(key, str.toString())
        }

        constructor(key: String, timeSource: TimeSource) {
            this.key = key
            startTime = timeSource.now()
            resumeTime = startTime
        }

        companion object Factory {
            /**
             * Load the time record from the preferences.
             */
            fun load(key: String, preferences: SharedPreferences, timeSource: TimeSource): TimeRecord? {
                return PreferencesIo.withIO(preferences) {
                    var record: TimeRecord? = null
                    val value = preferences.getString(key, null)
                    if (value != null) {
                        try {
                            record = parse(key, value, timeSource)
                        } catch (ignore: Throwable) {
                            // A value that fails to parse is deleted, so later loads return null
                            // rather than failing again.
                            edit().remove(key).apply()
                        }
                    }
                    record
                }
            }

            /**
             * Create a new time record from the stored string representation.
             */
            fun parse(key: String, data: String, timeSource: TimeSource): TimeRecord {
                // With fewer than three fields the indexing throws, and non-numeric fields throw
                // NumberFormatException; callers catch both. The constructor's clock values are
                // then overwritten by the stored ones.
                val str = data.split(":".toRegex(), 3).toTypedArray()
                val record = TimeRecord(key, timeSource)
                record.startTime = str[0].toLong()
                record.totalMillis = str[1].toLong()
                record.resumeTime = str[2].toLong()
                return record
            }
        }
    }

    companion object {
        const val PREFERENCES_NAME: String = "belriza-event-time-tracker"

        // 30 days
        const val THIRTY_DAYS: Long = 30 * 24 * 60 * 60 * 1000L
    }

    init {
        val startEvents = arrayOf("jt_level_start")
        val stopEvents = arrayOf("jt_level_finish", "jt_level_fail")
        val relevantDimensions: Array<String> =
                arrayOf(
                        Dimension.JT_LEVEL_NAME
                                .toString())
        registerEvents(startEvents, stopEvents, relevantDimensions)
    }
}
