/*
 * Writes each log call and metric straight to the Android log at the matching priority, with the
 * fields appended after the message; nothing is kept, sampled or filtered here.
 */
package io.belriza

import android.util.Log

/** The SDK's own logger: writes to logcat under the tag "BelriZa". */
class TrackLogger : Logger {
    override fun debug(message: String, vararg fields: LoggerFieldsBuilder) {
        Log.d(TAG, line(message, fields))
    }

    override fun info(message: String, vararg fields: LoggerFieldsBuilder) {
        Log.i(TAG, line(message, fields))
    }

    override fun warn(message: String, vararg fields: LoggerFieldsBuilder) {
        Log.w(TAG, line(message, fields))
    }

    override fun warn(message: String, exception: Throwable, vararg fields: LoggerFieldsBuilder) {
        Log.w(TAG, line(message, fields), exception)
    }

    override fun error(message: String, vararg fields: LoggerFieldsBuilder) {
        Log.e(TAG, line(message, fields))
    }

    override fun error(message: String, exception: Throwable, vararg fields: LoggerFieldsBuilder) {
        Log.e(TAG, line(message, fields), exception)
    }

    override fun publishMetric(metric: Metric, value: Double, vararg dimensions: LoggerFieldsBuilder) {
        // Metrics have no priority of their own and go out at debug, as "metric <metric> =
        // <value>" followed by any dimensions.
        Log.d(TAG, line("metric $metric = $value", dimensions))
    }

    /**
     * With no fields the message goes out unchanged; otherwise each builder's field map is
     * rendered by its own toString, and the results follow the message, one space apart.
     */
    private fun line(message: String, fields: Array<out LoggerFieldsBuilder>): String =
        if (fields.isEmpty()) message else message + " " + fields.joinToString(" ") { it.fields.toString() }

    private companion object {
        const val TAG = "BelriZa"
    }
}
