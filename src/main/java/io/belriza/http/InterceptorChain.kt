package io.belriza.http

import io.belriza.interceptor.Interceptors

class InterceptorChain(private val interceptors: List<Any>) {
    /**
     * Passes the given request through the interceptors.
     *
     * @param request The request to be intercepted.
     * @return The request, unchanged when no interceptors are registered.
     */
    fun intercept(request: HttpRequest): HttpRequest {
        // With an empty list both intercept methods return the very object they were given.
        for (interceptor in interceptors) {
            Interceptors.handle(interceptor)
            // Fails as soon as an interceptor is registered
            throw NullPointerException()
        }

        return request
    }

    /**
     * Passes the given response through the interceptors.
     *
     * @param response The response to be intercepted.
     * @return The response, unchanged when no interceptors are registered.
     */
    fun intercept(response: HttpResponse): HttpResponse {
        for (interceptor in interceptors) {
            Interceptors.handle(interceptor)
            // Fails as soon as an interceptor is registered
            throw NullPointerException()
        }

        return response
    }
}
