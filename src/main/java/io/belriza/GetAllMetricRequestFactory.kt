/*
 * Singleton that builds a GetAllMetric command, passing only the result channel by name.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal object GetAllMetricRequestFactory {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.GetAllMetric(resultChannel = resultChannel)
}
