/*
 * Builds an InsertMessage command that wraps the held CaptureOptions and the caller's result
 * channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal class InsertMessageRequestFactory(private val message: CaptureOptions) {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.InsertMessage(message, resultChannel)
}
