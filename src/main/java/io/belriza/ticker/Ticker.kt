package io.belriza.ticker

import kotlinx.coroutines.CoroutineScope

/** Runs a task every [millis] until stopped. */
interface Ticker {
    fun start(millis: Long, onTick: suspend CoroutineScope.() -> Unit)

    fun stop()
}
