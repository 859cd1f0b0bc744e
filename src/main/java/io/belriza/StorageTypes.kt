package io.belriza

import android.content.Context
import android.os.Build
import io.belriza.data.Event
import io.belriza.data.EventContext
import io.belriza.data.JsonSerializable
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

/** A tracked event with the formatter that writes it into the database. */
internal class CaptureConfig(val event: Event, val formatter: EventContext)

/** A metric record (MetricRecord) with the formatter that writes it into the database. */
internal class CaptureSettings(val metric: JsonSerializable, val formatter: EventContext)

/** A log record (LogRecord) with the formatter that writes it into the database. */
internal class CaptureOptions(val message: JsonSerializable, val formatter: EventContext)

/** The app's version, as the package manager gives it. */
internal data class ApplicationVersion(val name: String?, val code: Long) {
    companion object {
        @Suppress("DEPRECATION")
        fun of(context: Context): ApplicationVersion {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            val code = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
            return ApplicationVersion(info.versionName, code)
        }
    }
}

/** When attribution first and last finished, in epoch milliseconds. */
internal class ClaimsTimestamps(val firstTimestamp: Long, val lastTimestamp: Long)

/** A command channel to close, and the channel of its consumer's last reply. */
internal class DrainTarget(val sendChannel: SendChannel<*>, val channel: ReceiveChannel<*>)
