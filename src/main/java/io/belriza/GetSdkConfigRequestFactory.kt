/*
 * Singleton that builds a GetSdkConfig command around the caller's result channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal object GetSdkConfigRequestFactory {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.GetSdkConfig(resultChannel)
}
