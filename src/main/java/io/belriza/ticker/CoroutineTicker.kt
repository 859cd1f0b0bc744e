/*
 * Runs onTick on Dispatchers.IO, waiting millis before each call, until stop cancels the job.
 * Calling start cancels any earlier loop before it launches a new one.
 */
package io.belriza.ticker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CoroutineTicker : Ticker {
  private var job: Job? = null

  override fun start(millis: Long, onTick: suspend CoroutineScope.() -> Unit) {
    job?.cancel()

    job = CoroutineScope(Dispatchers.IO).launch {
      // Tick repeatedly until the job is cancelled
      while (isActive) {
        delay(millis)
        onTick()
      }
    }
  }

  override fun stop() {
    job?.cancel()
  }
}
