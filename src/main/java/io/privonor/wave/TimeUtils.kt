/*
 * Supplies the current wall-clock time as a Timestamp with the default zone's offset, and one
 * shared formatter for ISO-style text, built when the object is first used.
 */
package io.privonor.wave

import android.os.Build
import java.time.format.DateTimeFormatter
import java.util.GregorianCalendar
import okio.ByteString

internal object TimeUtils {

    fun nowTimestamp(): Timestamp {
        // getOffset returns milliseconds including daylight saving, so a zone at UTC+1 during
        // summer time gives 7200000.
        return Timestamp(
            nowMillis(),
            GregorianCalendar.getInstance().timeZone.getOffset(nowMillis()),
            ByteString.EMPTY
        )
    }

    fun nowMillis(): Long = System.currentTimeMillis()

    // DateTimeFormatter needs API 26; older devices get null
    val isoFormatter: DateTimeFormatter? = try {
        if (Build.VERSION.SDK_INT >= 26) {
            // Five Z letters print the offset as +hh:mm, or as Z when the offset is zero.
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
        } else {
            null
        }
    } catch (e: Exception) {
        SdkLogger.logError("tryOptional WARNING", e)
        val locator = AdServiceLocator.instance
        if (locator.isInitialized) {
            locator.errorReporter.report("TRY_OPTIONAL", e, ErrorSeverity.WARNING)
        } else {
            SdkLogger.printWarning("Please make sure you call PrivonorWave.initialize(applicationContext);")
        }
        null
    }
}
