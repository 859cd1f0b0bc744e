/*
 * Builds a SetUserId command from the held user id and the caller's result channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal class SetUserIdRequestFactory(private val userId: String) {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.SetUserId(userId, resultChannel)
}
