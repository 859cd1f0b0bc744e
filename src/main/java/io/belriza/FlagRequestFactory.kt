/*
 * Singleton that builds a GetAllEvent command, passing only the result channel by name.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal object FlagRequestFactory {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.GetAllEvent(resultChannel = resultChannel)
}
