/*
 * Responses are built from the request they answer; the builder collects status and body, and
 * build() passes them to the private constructor, which keeps that request privately.
 */
package io.belriza.http

class HttpResponse private constructor(
        val statusCode: Int,
        val statusMessage: String?,
        val body: String?,
        private val request: HttpRequest
) {
    val isSuccessful: Boolean
        get() = statusCode in 200..299

    class Builder(
            private val request: HttpRequest
    ) {
        /**
         * -1 marks an unset status; isSuccessful is false for it, since only 200 through 299
         * count.
         */
        private var statusCode = -1
        private var statusMessage: String? = null
        private var body: String? = null

        fun build(): HttpResponse {
            return HttpResponse(statusCode, statusMessage, body, request)
        }

        fun setBody(body: String): Builder {
            this.body = body
            return this
        }

        fun setStatusCode(statusCode: Int): Builder {
            this.statusCode = statusCode
            return this
        }

        fun setStatusMessage(message: String): Builder {
            statusMessage = message
            return this
        }
    }
}
