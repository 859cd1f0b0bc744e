package io.belriza.internal

import io.belriza.data.EventContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Writes the SDK's timestamps: ISO 8601 in UTC, to the millisecond. */
class DateFormatter : EventContext {
    fun format(date: Date): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(date)

    override fun formatTimestamp(date: Date): String = format(date)
}
