/*
 * Builds an UnMarkMetric command from the held id list and the caller's result channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal class UnMarkMetricRequestFactory(private val idList: List<*>) {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.UnMarkMetric(idList, resultChannel)
}
