package io.belriza

import android.content.Context
import io.belriza.storage.Command
import kotlinx.coroutines.channels.Channel

/**
 * Holds the context so reads of the stored attribution can be built on demand.
 */
internal class ContextRequestFactory(private val context: Context) {
    fun createRequest(resultChannel: Channel<*>): Command =
        Command.GetStoredOutput(context, resultChannel)
}
