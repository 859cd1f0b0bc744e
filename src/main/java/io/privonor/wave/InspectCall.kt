package io.privonor.wave

import com.squareup.wire.GrpcCall
import com.squareup.wire.GrpcException
import com.squareup.wire.GrpcStatus
import java.io.IOException

/**
 * One gRPC call that RetryExecutor runs, and retries while [shouldRetry] allows: its [request],
 * the [callProvider] that makes a new GrpcCall for each attempt, and the [callback] that hears
 * (response, null) or (null, failure).
 */
open class InspectCall<S : Any, R : Any>(
    val request: S,
    grpcCall: () -> GrpcCall<S, R>,
    val shouldRetry: (Exception) -> Boolean = ShouldRetryPolicy.instance,
    val callback: (R?, Exception?) -> Unit = { _, _ -> },
) {
    constructor(request: S, callService: () -> GrpcCall<S, R>) : this(request, grpcCall = callService)

    val callProvider: () -> GrpcCall<S, R> = grpcCall

    /** Attempts made after the first one. */
    var retryCount: Int = 0

    /** The wait before the first retry, in milliseconds. */
    val baseDelay: Long = 500L
}

/**
 * Which failures are worth another attempt: those of the connection, and a server that is
 * unavailable or out of time. A server's answer (no ad, a bad request) is not.
 */
object ShouldRetryPolicy {
    private val transient = setOf(GrpcStatus.UNAVAILABLE, GrpcStatus.DEADLINE_EXCEEDED)

    val instance: (Exception) -> Boolean = { it is IOException && (it !is GrpcException || it.grpcStatus in transient) }
}

/** Exponential backoff: base, then twice, four times, ... as many as the attempts made. */
object BackoffCalculator {
    fun nextDelay(attempt: Int, base: Long): Long = base shl attempt
}
