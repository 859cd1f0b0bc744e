/*
 * Wraps another task and runs it again after failures, waiting the configured delay between
 * attempts. The number of delays sets how many retries are allowed: with delays 1 and 5, the task
 * runs at most three times. Errors that the retry policy marks as permanent are rethrown at once.
 */
package io.belriza

import android.content.Context
import io.belriza.tasks.DeviceInfoProvider
import kotlinx.coroutines.delay

internal class RetryingTask(
        private val task: DeviceInfoProvider,
        private val context: Context?,
        private val logger: Logger,
        private val errorClassifier: RetryPolicy,
        private val requestName: String?,
        vararg retryDelaySeconds: Int) : DeviceInfoProvider {
    private val retryDelaySeconds: IntArray

    init {
        this.retryDelaySeconds = retryDelaySeconds
    }

    override suspend fun run(): Any? {
        return runWithRetries(0)
    }

    private suspend fun runWithRetries(currentAttempt: Int): Any? {
        // The connection type is read before each attempt, so the retry metric reports the network
        // state from when the failed attempt began.
        val connectionType: ConnectionType = if (context == null) ConnectionType.UNKNOWN else AppInfoProvider.getInstance().getConnectionType(context)
        try {
            return task.run()
        } catch (error: Throwable) {
            // Once every delay has been used, the last error goes to the caller.
            if (currentAttempt >= retryDelaySeconds.size || errorClassifier.isPermanentFailure(error)) throw error
            // retry delays are given in seconds
            delay(retryDelaySeconds[currentAttempt] * 1000L)
            if (requestName != null) {
                logger.publishMetric(RequestMetrics.RETRY.metricName(), 1.0,
                        LoggerFields()
                                .with("Request", requestName)
                                .with("Network", connectionType.toString()))
            }
            logger.debug("Ignoring error and trying again",
                    LoggerFields()
                            .with("exception", error)
                            .with("task", task.javaClass.name))
            // Recursion depth is limited by the number of delays, because currentAttempt grows by
            // one on each retry.
            return runWithRetries(currentAttempt + 1)
        }
    }
}
