/*
 * Exception carrying an error category, a retry flag and a code; by default these are UNKNOWN, not
 * retryable and empty.
 */
package io.privonor.connect

open class RewardsConnectException @JvmOverloads constructor(
    message: String?,
    cause: Throwable? = null,
    open val errorType: RewardsConnectErrorType = RewardsConnectErrorType.UNKNOWN,
    open val isRetryable: Boolean = false,
    open val code: String = "",
) : Exception(message, cause) {
    /**
     * Wraps any throwable, using its toString() as the message.
     */
    constructor(exception: Throwable) : this(exception.toString(), exception)
}
