/*
 * Collects string log fields into a map through chainable with overloads, where a repeated key
 * overwrites the earlier value. Numbers and booleans are stored through toString, and a Char is
 * stored inside single quotes. A Throwable stores its full stack trace under the given key, plus a
 * class-and-message summary for each exception in its cause chain.
 */
package io.belriza.log

import java.io.PrintWriter
import java.io.StringWriter

class LoggerFieldsBuilder(
  override val fields: MutableMap<String, String> = mutableMapOf()
) : LoggerFields {
  fun with(field: String, value: String) = apply {
    fields[field] = value
  }

  fun with(field: String, value: Throwable) = apply {
    val e = value

    // Add the full stacktrace to the field
    run {
      val stringWriter = StringWriter()
      e.printStackTrace(PrintWriter(stringWriter))

      fields[field] = stringWriter.toString()
    }

    // Add the exception message and cause chain as extra fields, cutting each to 255 chars plus "..."
    run {
      val key = StringBuilder(field)

      var current: Throwable? = e
      var i = 0

      // Stops after five summaries, keyed field_message, field_cause_message, and so on up to four
      // _cause suffixes.
      while (current != null && i < 5) {
        val value = StringBuilder(current::class.java.name)

        if (current.message != null) {
          value
            .append(": ")
            .append(current.message!!)
        }

        // For example, a 300-character summary is stored as its first 255 characters plus "...",
        // which is 258 characters.
        if (value.length > 255) {
          value.setLength(255)
          value.append("...")
        }

        fields["${key}_message"] = value.toString()

        current = current.cause
        key.append("_cause")
        i++
      }
    }
  }

  fun with(field: String, value: Char) = with(field, "'$value'")

  fun with(field: String, value: Byte) = with(field, value.toString())

  fun with(field: String, value: Short) = with(field, value.toString())

  fun with(field: String, value: Int) = with(field, value.toString())

  fun with(field: String, value: Long) = with(field, value.toString())

  fun with(field: String, value: Boolean) = with(field, value.toString())

  fun with(field: String, value: Float) = with(field, value.toString())

  fun with(field: String, value: Double) = with(field, value.toString())

  private companion object
}
