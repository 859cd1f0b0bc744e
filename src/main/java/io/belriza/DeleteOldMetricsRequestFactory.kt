/*
 * Builds a DeleteMetric command with null first, the cutoff milliseconds second, then the result
 * channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal class DeleteOldMetricsRequestFactory(private val cutOffMs: Long) {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.DeleteMetric(null, cutOffMs, resultChannel)
}
