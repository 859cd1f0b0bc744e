/*
 * Builds a GetAppVersionUpdateInfo command that carries the held ApplicationVersion together with
 * the caller's result channel.
 */
package io.belriza

import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

internal class VersionRequestFactory(private val version: ApplicationVersion) {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.GetAppVersionUpdateInfo(version, resultChannel)
}
