/*
 * Singleton that builds a GetUserId command around the caller's result channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal object GetUserIdRequestFactory {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.GetUserId(resultChannel)
}
