/*
 * Builds a SetInstallId command from the held install id and the caller's result channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal class SetInstallIdRequestFactory(private val installId: String) {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.SetInstallId(installId, resultChannel)
}
