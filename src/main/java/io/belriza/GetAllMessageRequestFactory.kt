/*
 * Singleton that builds a GetAllMessage command, passing only the result channel by name.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal object GetAllMessageRequestFactory {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.GetAllMessage(resultChannel = resultChannel)
}
