package io.privonor.wave

/**
 * The level of an error report. Its name in lower case is the report's Sentry level.
 */
enum class Severity {
    WARNING,
    ERROR,
    FATAL,
}

typealias ReportLevel = Severity

typealias ErrorSeverity = Severity
