/*
 * Immutable HTTP client configuration: the Builder collects the executor, Moshi, request and
 * response step lists, timeouts, curl logging, base URL, retry policy factory and SSL socket
 * factory, and build snapshots the step lists into a JoHttp. The interceptor methods and
 * enhanceMoshi never change an instance; they return a new one through copy, appending the step to
 * the end of its list, so steps keep the order in which they were added. request creates a Call
 * typed by the reified T and picks its retry policy from the factory, falling back to
 * exponential(3).
 */
package io.privonor.johttp

import com.squareup.moshi.Moshi
import io.privonor.executor.JoExecutorScope
import io.privonor.foundation.AsyncRequestInterceptor
import io.privonor.foundation.AsyncRequestStep
import io.privonor.foundation.AsyncResponseInterceptor
import io.privonor.foundation.AsyncResponseStep
import io.privonor.foundation.RequestInterceptorStep
import io.privonor.foundation.RequestStep
import io.privonor.foundation.ResponseInterceptorStep
import io.privonor.foundation.ResponseStep
import io.privonor.utils.Time
import io.privonor.utils.debug
import io.privonor.utils.seconds
import javax.net.ssl.SSLSocketFactory

class JoHttp private constructor(
    internal val executor: JoExecutorScope,
    internal val moshi: Moshi,
    internal val requestSteps: List<RequestStep>,
    internal val responseSteps: List<ResponseStep>,
    internal val asyncInterceptorDefaultTimeout: Time,
    internal val defaultTimeout: Time,
    internal val curlLoggingEnabled: Boolean,
    val baseUrl: BaseUrl?,
    val retryPolicyFactory: ((Request) -> RetryPolicy)?,
    internal val sslSocketFactory: SSLSocketFactory?
) {

    /**
     * Only the returned instance gets the reconfigured Moshi; calls already made on this one keep
     * the old Moshi.
     */
    fun enhanceMoshi(configure: Moshi.Builder.() -> Unit): JoHttp {
        // newBuilder starts from this Moshi's existing setup, so configure only adds to it, and
        // the rebuilt Moshi reaches only the copy.
        val newMoshi = moshi.newBuilder().apply(configure).build()
        return copy(moshi = newMoshi)
    }

    /**
     * Each interceptor method and enhanceMoshi go through this, and every omitted argument keeps
     * this instance's value, so a field added to the constructor needs a matching parameter here.
     */
    private fun copy(
        executor: JoExecutorScope = this.executor,
        moshi: Moshi = this.moshi,
        requestSteps: List<RequestStep> = this.requestSteps,
        responseSteps: List<ResponseStep> = this.responseSteps,
        defaultTimeout: Time = this.defaultTimeout,
        asyncInterceptorDefaultTimeout: Time = this.asyncInterceptorDefaultTimeout,
        curlLoggingEnabled: Boolean = this.curlLoggingEnabled,
        baseUrl: BaseUrl? = this.baseUrl,
        retryPolicyFactory: ((Request) -> RetryPolicy)? = this.retryPolicyFactory,
        sslSocketFactory: SSLSocketFactory? = this.sslSocketFactory
    ): JoHttp = JoHttp(
        executor = executor,
        moshi = moshi,
        requestSteps = requestSteps,
        responseSteps = responseSteps,
        defaultTimeout = defaultTimeout,
        asyncInterceptorDefaultTimeout = asyncInterceptorDefaultTimeout,
        curlLoggingEnabled = curlLoggingEnabled,
        baseUrl = baseUrl,
        retryPolicyFactory = retryPolicyFactory,
        sslSocketFactory = sslSocketFactory
    )

    /**
     * The default timeout is this instance's asyncInterceptorDefaultTimeout; the list plus
     * operator builds a new list, leaving this instance's steps untouched.
     */
    fun withAsyncRequestInterceptor(
        timeout: Time = asyncInterceptorDefaultTimeout,
        interceptor: AsyncRequestInterceptor
    ): JoHttp =
        copy(requestSteps = requestSteps + AsyncRequestStep(timeout, interceptor))

    fun withAsyncResponseInterceptor(
        timeout: Time = asyncInterceptorDefaultTimeout,
        interceptor: AsyncResponseInterceptor
    ): JoHttp =
        copy(responseSteps = responseSteps + AsyncResponseStep(timeout, interceptor))

    fun withRequestInterceptor(interceptor: RequestInterceptor): JoHttp =
        copy(requestSteps = requestSteps + RequestInterceptorStep(interceptor))

    fun withResponseInterceptor(interceptor: ResponseInterceptor): JoHttp =
        copy(responseSteps = responseSteps + ResponseInterceptorStep(interceptor))

    /**
     * The factory is asked once per request; without one, every Call gets
     * RetryPolicy.exponential(3). Being inline and reified keeps T available at runtime so
     * T::class.java can be passed.
     */
    inline fun <reified T: Any> request(request: Request): Call<T> = Call(this, request, T::class.java, retryPolicyFactory?.invoke(request) ?: RetryPolicy.exponential(3))

    class Builder(private val executor: JoExecutorScope, private val moshi: Moshi) {
        private val requestSteps = mutableListOf<RequestStep>()
        private val responseSteps = mutableListOf<ResponseStep>()
        // The add methods read this default when each one is called, so changing
        // asyncInterceptorDefaultTimeout later does not alter steps already added, only later ones
        // and the built instance's default.
        private var asyncInterceptorsDefaultTimeout: Time = seconds(5L)
        private var defaultTimeout: Time = seconds(30L)
        // Starts from the debug flag, so curl logging follows it unless curlLoggingEnabled is
        // called.
        private var curlLoggingEnabled: Boolean = debug
        private var baseUrl: BaseUrl? = null
        private var retryPolicyFactory: ((Request) -> RetryPolicy)? = null
        private var sslSocketFactory: SSLSocketFactory? = null

        fun addAsyncRequestInterceptor(timeout: Time = asyncInterceptorsDefaultTimeout, interceptor: AsyncRequestInterceptor) = apply {
            requestSteps += (AsyncRequestStep(timeout, interceptor))
        }

        fun addAsyncResponseInterceptor(timeout: Time = asyncInterceptorsDefaultTimeout, interceptor: AsyncResponseInterceptor) = apply {
            responseSteps += (AsyncResponseStep(timeout, interceptor))
        }

        fun addRequestInterceptor(interceptor: RequestInterceptor) = apply {
            requestSteps += (RequestInterceptorStep(interceptor))
        }

        fun addResponseInterceptor(interceptor: ResponseInterceptor) = apply {
            responseSteps += (ResponseInterceptorStep(interceptor))
        }

        fun asyncInterceptorDefaultTimeout(time: Time) = apply {
            asyncInterceptorsDefaultTimeout = time
        }

        fun defaultTimeout(time: Time) = apply {
            defaultTimeout = time
        }

        fun curlLoggingEnabled(enabled: Boolean) = apply {
            curlLoggingEnabled = enabled
        }

        // Wraps the string in BaseUrl, which trims it and strips trailing slashes.
        fun baseUrl(url: String) = apply {
            baseUrl = BaseUrl(url)
        }

        fun baseUrl(base: BaseUrl) = apply {
            baseUrl = base
        }

        // Replaces the exponential(3) fallback for every request made through request.
        fun retryPolicy(factory: (Request) -> RetryPolicy) = apply {
            retryPolicyFactory = factory
        }

        fun sslSocketFactory(factory: SSLSocketFactory) = apply {
            sslSocketFactory = factory
        }

        // toList copies the mutable step lists, so interceptors added to this Builder afterwards
        // do not reach JoHttp instances already built.
        fun build(): JoHttp = JoHttp(
            executor = executor,
            moshi = moshi,
            requestSteps = requestSteps.toList(),
            responseSteps = responseSteps.toList(),
            defaultTimeout = defaultTimeout,
            asyncInterceptorDefaultTimeout = asyncInterceptorsDefaultTimeout,
            curlLoggingEnabled = curlLoggingEnabled,
            baseUrl = baseUrl,
            retryPolicyFactory = retryPolicyFactory,
            sslSocketFactory = sslSocketFactory
        )
    }
}
