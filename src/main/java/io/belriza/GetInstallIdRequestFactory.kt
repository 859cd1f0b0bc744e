/*
 * Singleton that builds a GetInstallId command around the caller's result channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal object GetInstallIdRequestFactory {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.GetInstallId(resultChannel)
}
