package io.belriza.interceptor

/** Hands a request or response to one interceptor; the SDK registers none. */
object Interceptors {
    fun handle(interceptor: Any) {
    }
}
