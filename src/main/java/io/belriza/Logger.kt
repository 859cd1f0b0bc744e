package io.belriza

/**
 * Where the SDK reports what it does: log lines, and metrics with their dimensions. The game may
 * hand in its own through [SdkBuilder.setLogger].
 */
interface Logger {
    fun debug(message: String, vararg fields: LoggerFieldsBuilder)

    fun info(message: String, vararg fields: LoggerFieldsBuilder)

    fun warn(message: String, vararg fields: LoggerFieldsBuilder)

    fun warn(message: String, exception: Throwable, vararg fields: LoggerFieldsBuilder)

    fun error(message: String, vararg fields: LoggerFieldsBuilder)

    fun error(message: String, exception: Throwable, vararg fields: LoggerFieldsBuilder)

    fun publishMetric(metric: Metric, value: Double, vararg dimensions: LoggerFieldsBuilder)

    /** The logger to fall back on; a plain logger is its own. */
    val fallback: Logger
        get() = this
}
