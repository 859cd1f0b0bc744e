/*
 * Builds an UnMarkEvent command from the held id list and the caller's result channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal class UnMarkEventRequestFactory(private val idList: List<*>) {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.UnMarkEvent(idList, resultChannel)
}
