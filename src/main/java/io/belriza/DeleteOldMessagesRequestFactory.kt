/*
 * Builds a DeleteMessage command with null first, the cutoff milliseconds second, then the result
 * channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal class DeleteOldMessagesRequestFactory(private val cutOffMs: Long) {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.DeleteMessage(null, cutOffMs, resultChannel)
}
