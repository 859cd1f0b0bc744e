/*
 * Builds a GetNextBatchAndMarkEvent command from the batch size fixed at construction and the
 * caller's result channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal class GetNextEventBatchRequestFactory(private val batchSize: Int) {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.GetNextBatchAndMarkEvent(batchSize, resultChannel)
}
