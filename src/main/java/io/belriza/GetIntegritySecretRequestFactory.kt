/*
 * Singleton that builds a GetIntegritySecret command around the caller's result channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal object GetIntegritySecretRequestFactory {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.GetIntegritySecret(resultChannel)
}
