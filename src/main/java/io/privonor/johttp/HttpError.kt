package io.privonor.johttp

/**
 * Represents HTTP-related errors that can occur during network requests.
 * Used as a structured error hierarchy for network operations.
 */
sealed class HttpError(message: String, cause: Throwable? = null) : Exception(message, cause) {

    /**
     * Represents an HTTP error response with a status code and body.
     * @property code HTTP status code (e.g., 404, 500)
     * @property body Response body content
     * @property headers Response headers
     */
    class Http(val code: Int, val body: String, val headers: Map<String, List<String>> = emptyMap()): HttpError("HTTP $code: body= $body with headers= $headers")

    /**
     * Represents a network-related error (e.g., no connection, host unreachable).
     * @param cause The underlying cause of the network error.
     */
    class Network(cause: Throwable): HttpError("Network error", cause)

    /**
     * The request timed out.
     */
    class Timeout(cause: Throwable? = null): HttpError("Timeout", cause)

    /**
     * Represents a JSON parsing error during response deserialization.
     * @param cause The underlying parsing error.
     */
    class Parse(cause: Throwable): HttpError("Parse error", cause)

    /**
     * Represents an error due to cancellation.
     * @param cause The underlying cause of the cancellation.
     */
    class Cancelled(cause: Throwable? = null): HttpError("Cancelled", cause)

    /** For any fallback case. */
    class Unknown(
        cause: Throwable,
    ) : HttpError("Unknown error", cause)
}
