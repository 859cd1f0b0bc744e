/*
 * Logs every failed event send, and reports it to Sentry as FAILED_EXTERNAL_EVENT_REQUEST unless
 * isInternalGrpcError() holds.
 */
package io.privonor.wave

/**
 * Handler for errors on sending events.
 */
class SendEventErrorHandler(private val owner: ConsentDialogController) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        PrivonorLogger.logException("Error trying to send logger event.", e)
        if (!e.isInternalGrpcError()) {
            owner.sentryReport.sendSentryError("FAILED_EXTERNAL_EVENT_REQUEST", e, null)
        }
    }
}
