/*
 * Turns the SDK's own failures into the public RewardsConnectException. An enum entry carries its
 * message and error type, and the Throwable overload sorts HTTP client failures into network, API
 * and response-format errors.
 */
package io.privonor.connect

import io.privonor.johttp.HttpError

/** The RewardsConnect errors that the SDK raises itself. */
internal enum class ConnectError(val message: String, val type: RewardsConnectErrorType) {
    NOT_INITIALIZED("RewardsConnect is not initialized", RewardsConnectErrorType.SDK_CONFIG),
    ;

    /**
     * The Throwable overload returns an existing RewardsConnectException unchanged. It sets the
     * flag for network failures, timeouts and statuses of 500 or above. A 503 becomes an API error
     * with code "503" and the flag set, while a 404 leaves the flag clear.
     */
    companion object {
        /**
         * The entry's name becomes the error code, with no cause and the flag false.
         */
        fun toException(error: ConnectError): RewardsConnectException =
            RewardsConnectException(error.message, null, error.type, false, error.name)

        /** A failed call to the RewardsConnect servers, as the public error. */
        fun toException(error: Throwable): RewardsConnectException = when (error) {
            is RewardsConnectException -> error
            is HttpError.Network, is HttpError.Timeout ->
                RewardsConnectException(error.message, error, RewardsConnectErrorType.NETWORK, true)
            is HttpError.Http ->
                RewardsConnectException(error.message, error, RewardsConnectErrorType.API, error.code >= 500, error.code.toString())
            is HttpError.Parse -> RewardsConnectException(error.message, error, RewardsConnectErrorType.RESPONSE_FORMAT)
            else -> RewardsConnectException(error)
        }
    }
}
