package io.privonor.sentry

/** The stack trace of a Sentry event, one frame each. */
class SentryStacktrace {
    /** One frame; [isPrivonorFrame] marks the SDK's own code. */
    data class StackFrame(
        val function: String,
        val `package`: String,
        val module: String,
        val filename: String,
        val lineno: Int,
        val isPrivonorFrame: Boolean,
    )
}
