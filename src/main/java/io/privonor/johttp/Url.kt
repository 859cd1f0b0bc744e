package io.privonor.johttp

import java.net.URLEncoder

/**
 * Where a request goes: [path] under the client's base URL, or under [base] when that is an
 * absolute http(s) URL, with the [query] parameters.
 */
class Url(val path: String, val query: Map<String, String> = emptyMap(), val base: String? = null) {
    fun encodedBaseAndPath(base: String): String =
        base.trimEnd('/') + path.split('/').filter { it.isNotEmpty() }.joinToString("") { "/" + encode(it) }

    fun encodedQuery(): String =
        if (query.isEmpty()) "" else query.entries.joinToString("&", "?") { encode(it.key) + "=" + encode(it.value) }

    private fun encode(text: String): String = URLEncoder.encode(text, "UTF-8").replace("+", "%20")
}
