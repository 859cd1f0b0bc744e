package io.belriza

import java.util.concurrent.TimeUnit

/**
 * Transforms a future by a given transformer. While result is awaited or `get` is called, underlying [wrapped]'s method
 * will be called, and transformed using [transformer] before returned.
 */
internal class TransformingFuture(
    private val wrapped: AsyncFuture,
    internal val transformer: ResultTransformer
) : AsyncFuture {

  override fun get(): Any? =
      transformer.transform(wrapped.get())

  override fun get(timeout: Long, unit: TimeUnit): Any? =
      transformer.transform(wrapped.get(timeout, unit))

  override suspend fun await(): Any? =
      wrapped.await().let(transformer::transform)

  /**
   * A null from the wrapped future skips the transformer and is returned unchanged.
   */
  override suspend fun awaitOrNull(timeout: Long, unit: TimeUnit): Any? =
      wrapped.awaitOrNull(timeout, unit)?.let(transformer::transform)

  /**
   * Cancellation and status checks pass straight through; only results are transformed.
   */
  override fun cancel(mayInterrupt: Boolean): Boolean =
      wrapped.cancel(mayInterrupt)

  override fun isCancelled(): Boolean =
      wrapped.isCancelled

  override fun isDone(): Boolean =
      wrapped.isDone

  override fun registerPromiseCallback(promise: Promise) {
    // Wrapping the promise makes callbacks receive the same transformed value as get and await.
    wrapped.registerPromiseCallback(TransformingPromise(promise, this))
  }
}
