package io.privonor.wave

import com.ironsource.mediationsdk.logger.IronSourceLogger

internal class IronSourceLogAdapter(
    private val sink: IronSourceImpressionAdapter,
    private val logAction: () -> Unit,
) : com.ironsource.mediationsdk.logger.a(0) {
    override fun log(
        tag: IronSourceLogger.IronSourceTag,
        message: String,
        level: Int,
    ) {
        // Filtering runs on a worker thread. logAction fires for an ad's close callback and for the
        // two matching message patterns.
        runOnWorker {
            if (sink.isCloseCallback(tag, message) || message.startsWith("onSessionEnded") || message.contains("launching demand source")) {
                logAction()
            }
        }
    }

    /**
     * Exceptions logged through this adapter are dropped.
     */
    override fun logException(
        tag: IronSourceLogger.IronSourceTag?,
        message: String?,
        throwable: Throwable?,
    ) = Unit
}
