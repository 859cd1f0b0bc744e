/*
 * Builds a SetIntegrityTokenSent command that carries the held flag and the caller's result
 * channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal class BooleanRequestFactory(private val sent: Boolean) {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.SetIntegrityTokenSent(sent, resultChannel)
}
