/*
 * Builds a SetIntegritySecret command from the held secret string and the caller's result channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal class SetIntegritySecretRequestFactory(private val secret: String) {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.SetIntegritySecret(secret, resultChannel)
}
