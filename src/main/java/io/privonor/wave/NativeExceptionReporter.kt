package io.privonor.wave

/**
 * Reports a native code exception that was thrown for an ad.
 *
 * @property context [AdStateTracker] providing the report target.
 * @property error The [Throwable] that was thrown.
 * @property adResponse The [CacheableAdResponse] associated with the exception.
 */
internal class NativeExceptionReporter(
    private val context: AdStateTracker,
    private val error: Throwable,
    private val adResponse: CacheableAdResponse,
) : () -> Unit {
    /**
     * Sends the error report as NATIVE_CODE_EXCEPTION.
     */
    override fun invoke() {
        // Passes the inner adResponse, not the cacheable wrapper. Nothing is sent until invoke
        // runs, so the reporter can be handed off as a deferred task.
        context.sentryReport.sendSentryError(
            "NATIVE_CODE_EXCEPTION",
            error,
            adResponse.adResponse
        )
    }
}
