/*
 * Handles a failed inspect event: it always logs the exception, then reports it to Sentry with the
 * ad response unless isInternalGrpcError holds for it.
 */
package io.privonor.wave

class InspectEventErrorHandler(
    private val owner: AdStateTracker,
    private val adResponse: CacheableAdResponse
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        PrivonorLogger.logException("Error trying to send inspect event.", exception)
        if (!exception.isInternalGrpcError()) {
            owner.sentryReport.sendSentryError(
                message = "FAILED_INSPECT_EVENT",
                throwable = exception,
                adResponse = adResponse.adResponse
            )
        }
    }
}
