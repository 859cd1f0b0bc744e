/*
 * Requests are made only through Builder: its url is fixed at creation, chained setters override
 * the defaults of GET, no headers and a null body, and build() passes the current values to the
 * private constructor.
 */
package io.belriza.http

import java.util.Collections

class HttpRequest private constructor(
        val url: String,
        val headers: Map<String, String>,
        val method: Method,
        val body: String?
) {
    override fun toString(): String {
        return "HttpRequest(" +
                "url='$url', " +
                "immutableHeaders=$headers, " +
                "connectionMethod=$method, " +
                "body=$body" +
                ")"
    }

    enum class Method(private val value: String) {
        POST("POST"), GET("GET")
    }

    class Builder(private val url: String) {
        private var headers: Map<String, String> = Collections.emptyMap()
        private var method = Method.GET
        private var body: String? = null

        fun build(): HttpRequest = HttpRequest(url, headers, method, body)

        fun setBody(body: String?): Builder {
            this.body = body
            return this
        }

        fun setMethod(method: Method): Builder {
            this.method = method
            return this
        }

        fun setHeaders(headers: Map<String, String>): Builder {
            // unmodifiableMap gives a read-only view, so later changes to the caller's map still
            // show in built requests.
            this.headers = Collections.unmodifiableMap(headers)
            return this
        }
    }
}
