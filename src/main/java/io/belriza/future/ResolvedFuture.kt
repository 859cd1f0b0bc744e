/*
 * Wraps a value known up front as an AsyncFuture, so every get returns it at once without
 * blocking, and cancelling never succeeds.
 */
package io.belriza.future

import io.belriza.AsyncFuture
import io.belriza.Promise
import java.util.concurrent.TimeUnit

/** A future that has its value from the start. */
class ResolvedFuture(private val value: Any?) : AsyncFuture {
    override fun get(): Any? = value

    override fun get(timeout: Long, unit: TimeUnit): Any? = value

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean = false

    override fun isCancelled(): Boolean = false

    override fun isDone(): Boolean = true

    /**
     * The promise is resolved during this call, whenever it is registered, since there is nothing
     * to wait for.
     */
    override fun registerPromiseCallback(promise: Promise) = promise.resolve(value)
}
