/*
 * Serves as the coroutine exception handler under the given key, passing each uncaught exception
 * to the queue's log method with a fixed message.
 */
package io.belriza

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Logs exceptions that cancel the coroutines of the given [queue].
 */
internal class CancellationHandler(
  key: CoroutineExceptionHandler.Key,
  private val queue: PublishEventQueue
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
  override fun handleException(
      context: CoroutineContext,
      exception: Throwable
  ) {
    // The exception is only logged and not rethrown.
    queue.log("PublishEventQueue coroutine cancelled", exception)
  }
}
