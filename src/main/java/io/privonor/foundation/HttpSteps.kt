package io.privonor.foundation

import io.privonor.johttp.HttpError
import io.privonor.johttp.RawResponse
import io.privonor.johttp.Request
import io.privonor.johttp.RequestInterceptor
import io.privonor.johttp.ResponseInterceptor
import io.privonor.utils.Time
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/** One stage that each request of a JoHttp passes, in the order they were added, before it is sent. */
interface RequestStep {
    fun process(request: Request): Request
}

/** One stage that each raw response passes, in the order they were added. */
interface ResponseStep {
    fun process(request: Request, response: RawResponse): RawResponse
}

/** Changes a request and hands the result to [proceed] when it is ready, on any thread. */
fun interface AsyncRequestInterceptor {
    fun intercept(request: Request, proceed: (Request) -> Unit)
}

/** Changes a raw response and hands the result to [proceed] when it is ready, on any thread. */
fun interface AsyncResponseInterceptor {
    fun intercept(request: Request, response: RawResponse, proceed: (RawResponse) -> Unit)
}

class RequestInterceptorStep(private val interceptor: RequestInterceptor) : RequestStep {
    override fun process(request: Request): Request = interceptor.intercept(request)
}

class ResponseInterceptorStep(private val interceptor: ResponseInterceptor) : ResponseStep {
    override fun process(request: Request, response: RawResponse): RawResponse =
        interceptor.intercept(request, response)
}

/** Waits up to [timeout] for its interceptor; past it, the call fails with [HttpError.Timeout]. */
class AsyncRequestStep(private val timeout: Time, private val interceptor: AsyncRequestInterceptor) : RequestStep {
    override fun process(request: Request): Request =
        await(timeout) { proceed -> interceptor.intercept(request, proceed) }
}

class AsyncResponseStep(private val timeout: Time, private val interceptor: AsyncResponseInterceptor) : ResponseStep {
    override fun process(request: Request, response: RawResponse): RawResponse =
        await(timeout) { proceed -> interceptor.intercept(request, response, proceed) }
}

private fun <T : Any> await(timeout: Time, start: ((T) -> Unit) -> Unit): T {
    val result = AtomicReference<T>()
    val done = CountDownLatch(1)
    start { value ->
        result.compareAndSet(null, value)
        done.countDown()
    }
    if (!done.await(timeout.millis, TimeUnit.MILLISECONDS)) throw HttpError.Timeout()
    return result.get()
}
