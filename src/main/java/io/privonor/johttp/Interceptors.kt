package io.privonor.johttp

/** Changes each request before it is sent, e.g. to add a header. */
fun interface RequestInterceptor {
    fun intercept(request: Request): Request
}

/** Sees, and may replace, each raw response before its status is checked and its body read. */
fun interface ResponseInterceptor {
    fun intercept(request: Request, response: RawResponse): RawResponse
}
