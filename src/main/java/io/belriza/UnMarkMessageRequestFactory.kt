/*
 * Builds an UnMarkMessage command from the held id list and the caller's result channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal class UnMarkMessageRequestFactory(private val idList: List<*>) {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.UnMarkMessage(idList, resultChannel)
}
