package io.belriza

import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A result that comes later: blocking through [get], suspending through [await], or handed to a
 * [Promise].
 */
interface AsyncFuture : java.util.concurrent.Future<Any?> {
    suspend fun await(): Any? = suspendCancellableCoroutine { continuation ->
        registerPromiseCallback(object : Promise {
            override fun resolve(value: Any?) = continuation.resume(value)

            override fun reject(exception: Throwable) = continuation.resumeWithException(exception)
        })
    }

    /** Null when the result does not come within the timeout. */
    suspend fun awaitOrNull(timeout: Long, unit: TimeUnit): Any? =
        withTimeoutOrNull(unit.toMillis(timeout)) { await() }

    fun registerPromiseCallback(promise: Promise)
}

/** Suspends until the callback that [send] hands its [Promise] to settles: its value, or its error thrown. */
internal suspend fun awaitPromise(send: (Promise) -> Unit): Any? = suspendCoroutine { continuation ->
    send(object : Promise {
        override fun resolve(value: Any?) = continuation.resume(value)

        override fun reject(exception: Throwable) = continuation.resumeWithException(exception)
    })
}
