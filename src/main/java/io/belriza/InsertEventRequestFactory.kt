/*
 * Builds an InsertEvent command that wraps the held CaptureConfig and the caller's result channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal class InsertEventRequestFactory(private val event: CaptureConfig) {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.InsertEvent(event, resultChannel)
}
