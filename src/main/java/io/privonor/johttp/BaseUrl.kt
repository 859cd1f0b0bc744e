package io.privonor.johttp

/**
 * Holds the base URL with surrounding whitespace and trailing slashes removed.
 */
class BaseUrl(rawUrl: String) {
    val normalizedUrl: String = rawUrl.trim().trimEnd('/')

    override fun toString(): String = normalizedUrl

    fun resolve(url: Url): String {
        // A per-request base is used only when it is absolute http or https; anything else falls
        // back to this base.
        val base = url.base?.takeIf { it.startsWith("http://") || it.startsWith("https://") } ?: normalizedUrl
        val encodedPath = url.encodedBaseAndPath(base)
        return encodedPath + url.encodedQuery()
    }

    fun resolve(path: String): String {
        val normalizedPath = if (path.startsWith("/")) path else "/$path"
        return normalizedUrl + normalizedPath
    }
}
