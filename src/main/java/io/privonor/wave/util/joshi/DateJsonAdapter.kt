/*
 * converts timestamps between JSON strings and Date; reading tries epoch milliseconds before an
 * ISO pattern, and writing emits milliseconds, so written values read back through the numeric
 * path.
 */
package io.privonor.wave.util.joshi

import io.privonor.joshi.FromJsonHook
import io.privonor.joshi.ToJsonHook
import io.privonor.wave.util.DateConfig
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * adapter used for (de-)serializing timestamps
 */
@Suppress("unused")
internal class DateJsonAdapter {
    /**
     * accepts epoch milliseconds as well as ISO date/time strings
     */
    @Throws(ParseException::class)
    @FromJsonHook
    fun fromJson(json: String): Date {
        return try {
            Date(json.toLong())
        } catch (_: NumberFormatException) {
            // the quoted 'Z' matches only as literal text, so the zone comes from DateConfig;
            // non-matching strings throw ParseException.
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
                timeZone = DateConfig.timeZone.value
            }.parse(json)
        }
    }

    @ToJsonHook
    fun toJson(date: Date): String {
        return date.time.toString()
    }
}
