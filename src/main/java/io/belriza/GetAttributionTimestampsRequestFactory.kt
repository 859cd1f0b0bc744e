/*
 * Singleton that builds a GetAttributionTimestamps command around the caller's result channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal object GetAttributionTimestampsRequestFactory {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.GetAttributionTimestamps(resultChannel)
}
