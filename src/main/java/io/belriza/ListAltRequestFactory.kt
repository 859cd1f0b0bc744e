/*
 * Builds a DeleteMessage command with the id list first, null second, then the result channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal class ListAltRequestFactory(private val idList: List<*>) {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.DeleteMessage(idList, null, resultChannel)
}
