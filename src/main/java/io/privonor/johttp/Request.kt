package io.privonor.johttp

/** One HTTP request; a [body] is sent as JSON through the client's Moshi. */
data class Request(
    val method: String,
    val url: Url,
    val headers: Map<String, String> = emptyMap(),
    val body: Any? = null,
)
