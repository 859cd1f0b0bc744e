/*
 * Builds a SetTestGroupId command from the held id, which may be null, and the result channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal class IntegerRequestFactory(private val testGroupId: Int?) {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.SetTestGroupId(testGroupId, resultChannel)
}
