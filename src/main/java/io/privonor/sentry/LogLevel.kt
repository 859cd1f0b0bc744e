/*
 * Severity levels from FATAL down to DEBUG; toString gives the lowercase name, such as "warn".
 */
package io.privonor.sentry

enum class LogLevel {
    FATAL,

    ERROR,

    WARN,

    INFO,

    DEBUG;

    override fun toString(): String {
        return name.lowercase()
    }
}
