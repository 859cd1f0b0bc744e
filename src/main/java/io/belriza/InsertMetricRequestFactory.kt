/*
 * Builds an InsertMetric command that wraps the held CaptureSettings and the caller's result
 * channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal class InsertMetricRequestFactory(private val metric: CaptureSettings) {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.InsertMetric(metric, resultChannel)
}
