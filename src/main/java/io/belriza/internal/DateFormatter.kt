/*
 * Formats and parses timestamps as ISO 8601 strings in UTC with milliseconds, and serves as the
 * EventContext timestamp formatter by handing each date to format.
 */
package io.belriza.internal

import io.belriza.data.EventContext
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Writes and reads the SDK's timestamps: ISO 8601 in UTC, to the millisecond. */
class DateFormatter : EventContext {
    fun format(date: Date): String = dateFormat().format(date)

    @Throws(ParseException::class)
    fun parse(text: String): Date = dateFormat().parse(text)!!

    override fun formatTimestamp(date: Date): String = format(date)

    /**
     * A new SimpleDateFormat is built on every call because the class is not thread-safe; for
     * example, epoch millis 1500 becomes 1970-01-01T00:00:01.500Z.
     */
    private fun dateFormat() =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
}
