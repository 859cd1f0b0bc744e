/*
 * Builds a SetLastOpen command, passing the result channel before the held millisecond value.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal class LongChannelRequestFactory(private val currentMs: Long) {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.SetLastOpen(resultChannel, currentMs)
}
