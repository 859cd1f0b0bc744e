package io.privonor.johttp

import io.privonor.utils.Time

/** Decides whether a failed call is tried again, and after how long. */
class RetryPolicy(private val maxRetries: Int, private val initialDelay: Time) {
    /**
     * The wait before retry number [retry] (counted from 1) after [error], or null when the call
     * gives up. Only failures that may pass are retried: the network, timeouts, 408, 429 and 5xx.
     */
    fun delayBefore(retry: Int, error: HttpError): Time? {
        val transient = error is HttpError.Network || error is HttpError.Timeout ||
            (error is HttpError.Http && (error.code >= 500 || error.code == 408 || error.code == 429))
        return if (transient && retry <= maxRetries) Time(initialDelay.millis shl (retry - 1)) else null
    }

    companion object {
        /** At most [maxRetries] retries, after 0.5 s, 1 s, 2 s, ... */
        fun exponential(maxRetries: Int): RetryPolicy = RetryPolicy(maxRetries, Time(500))
    }
}
