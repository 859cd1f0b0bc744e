/*
 * Singleton that builds an IsIntegrityTokenSent command around the caller's result channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal object IsIntegrityTokenSentRequestFactory {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.IsIntegrityTokenSent(resultChannel)
}
