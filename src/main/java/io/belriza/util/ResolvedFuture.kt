package io.belriza.util

import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/** A typed future that has its value from the start. */
class ResolvedFuture<T>(private val value: T) : Future<T> {
    override fun get(): T = value

    override fun get(timeout: Long, unit: TimeUnit): T = value

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean = false

    override fun isCancelled(): Boolean = false

    override fun isDone(): Boolean = true
}
