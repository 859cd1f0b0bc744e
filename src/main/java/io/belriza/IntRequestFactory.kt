/*
 * Builds a GetNextBatchAndMarkMetric command from the held batch size and the caller's result
 * channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal class IntRequestFactory(private val batchSize: Int) {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.GetNextBatchAndMarkMetric(batchSize, resultChannel)
}
