/*
 * Singleton that builds a GetTestGroupId command around the caller's result channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal object GetTestGroupIdRequestFactory {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.GetTestGroupId(resultChannel)
}
