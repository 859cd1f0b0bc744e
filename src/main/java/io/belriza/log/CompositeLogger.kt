/*
 * Sends each logging and metric call to two optional loggers, the default one first and then the
 * custom one, and skips whichever is null. Arguments pass through unchanged, with the varargs
 * spread again, so both loggers get the same message, exception and fields.
 */
package io.belriza.log

import io.belriza.Metric

class CompositeLogger(
  private val defaultLogger: Logger?,
  private val customLogger: Logger?
) : Logger {
  override fun debug(message: String, vararg fields: LoggerFields) {
    // If defaultLogger throws here, customLogger is not called for this message.
    defaultLogger?.debug(message, *fields)
    customLogger?.debug(message, *fields)
  }

  override fun error(message: String, vararg fields: LoggerFields) {
    defaultLogger?.error(message, *fields)
    customLogger?.error(message, *fields)
  }

  override fun error(message: String, exception: Throwable, vararg fields: LoggerFields) {
    defaultLogger?.error(message, exception, *fields)
    customLogger?.error(message, exception, *fields)
  }

  override fun info(message: String, vararg fields: LoggerFields) {
    defaultLogger?.info(message, *fields)
    customLogger?.info(message, *fields)
  }

  override fun publishMetric(metric: Metric, value: Double, vararg dimensions: LoggerFields) {
    defaultLogger?.publishMetric(metric, value, *dimensions)
    customLogger?.publishMetric(metric, value, *dimensions)
  }

  override fun warn(message: String, vararg fields: LoggerFields) {
    defaultLogger?.warn(message, *fields)
    customLogger?.warn(message, *fields)
  }

  override fun warn(message: String, exception: Throwable, vararg fields: LoggerFields) {
    defaultLogger?.warn(message, exception, *fields)
    customLogger?.warn(message, exception, *fields)
  }

  /**
   * Returns this composite itself, so a caller that uses fallback still writes to both wrapped
   * loggers.
   */
  override val fallback: Logger
    get() = this
}
