/*
 * Robolectric tests of the JoHttp client against a local HttpServer: a request passes the sync
 * interceptor, the async interceptor on its own thread and the response interceptor, is retried
 * under its policy, and each failure comes back as an HttpError subtype. The server echoes method,
 * URI, X-Token header and body for most paths, and answers fixed codes for flaky, missing and
 * broken.
 */
package io.privonor.johttp

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpServer
import io.privonor.executor.JoExecutorScope
import io.privonor.utils.Time
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class JoHttpTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val flakyHits = AtomicInteger()

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val received = exchange.requestBody.readBytes().decodeToString()
            // flaky answers 503 on its first hit only, so one retry reaches the 200; broken is
            // cut-off JSON.
            val (code, body) = when (path) {
                "/api/flaky" -> if (flakyHits.incrementAndGet() == 1) 503 to "busy" else 200 to "{\"ignored\":1}"
                "/api/missing" -> 404 to "no such thing"
                "/api/broken" -> 200 to "{\"a\":"
                else -> 200 to "${exchange.requestMethod} ${exchange.requestURI} " +
                    "${exchange.requestHeaders.getFirst("X-Token")} $received\n"
            }
            // A length of 0 sends the body chunked.
            exchange.sendResponseHeaders(code, 0)
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
    }

    /**
     * Base URL spaces are trimmed, as the echoed path shows; each request gets X-Token t1, then
     * query n="a b" on another thread, and the echo's trailing newline is trimmed from the
     * response.
     */
    private val client = JoHttp.Builder(JoExecutorScope(), Moshi.Builder().build())
        .baseUrl(" http://127.0.0.1:${server.address.port}/api/ ")
        .addRequestInterceptor { it.copy(headers = it.headers + ("X-Token" to "t1")) }
        .addAsyncRequestInterceptor(interceptor = { request, proceed ->
            Thread { proceed(request.copy(url = Url(request.url.path, request.url.query + ("n" to "a b")))) }.start()
        })
        .addResponseInterceptor { _, response -> response.copy(rawBody = response.rawBody.trim()) }
        .retryPolicy { RetryPolicy(1, Time(10)) }
        .build()

    @After
    fun stop() = server.stop(0)

    @Test
    fun sendsThroughItsStepsAndReadsTheAnswer() {
        val raw = client.request<RawResponse>(Request("POST", Url("echo/x y"), body = EmptyResponse())).execute()
        assertEquals(200, raw.code)
        // Path and query are percent-encoded, spaces as %20, under /api/, and the EmptyResponse
        // body is sent as {}.
        assertEquals("POST /api/echo/x%20y?n=a%20b t1 {}", raw.rawBody)

        // The first answer is a 503, which the policy retries once.
        val answer: Any = client.request<EmptyResponse>(Request("GET", Url("flaky"))).execute()
        assertTrue(answer is EmptyResponse)
        // The unknown field in the 200 answer is ignored when reading EmptyResponse.
        assertEquals(2, flakyHits.get())
    }

    @Test
    fun reportsEachFailureAsAnHttpError() {
        val missing = failure { client.request<String>(Request("GET", Url("missing"))).execute() } as HttpError.Http
        assertEquals(404 to "no such thing", missing.code to missing.body)
        assertTrue(failure { client.request<EmptyResponse>(Request("GET", Url("broken"))).execute() } is HttpError.Parse)

        // The added interceptor never calls proceed, so the 50 ms limit ends the request as a
        // Timeout.
        val stalled = client.withAsyncRequestInterceptor(Time(50)) { _, _ -> }
        assertTrue(failure { stalled.request<String>(Request("GET", Url("echo"))).execute() } is HttpError.Timeout)

        server.stop(0)
        // With the server stopped the connection fails, reported as Network.
        assertTrue(failure { client.request<String>(Request("GET", Url("echo"))).execute() } is HttpError.Network)
    }

    @Test
    fun retriesOnlyPassingFailuresWithGrowingWaits() {
        val policy = RetryPolicy.exponential(3)
        val unavailable = HttpError.Http(503, "")
        // Waits double from 500 ms: attempts 1, 2, 3 give 500, 1000, 2000 ms; attempt 4 is past
        // the 3 allowed.
        assertEquals(listOf(500L, 1000L, 2000L), (1..3).map { policy.delayBefore(it, unavailable)?.millis })
        assertNull(policy.delayBefore(4, unavailable))
        assertEquals(Time(500), policy.delayBefore(1, HttpError.Http(429, "")))
        assertEquals(Time(500), policy.delayBefore(1, HttpError.Network(Exception())))
        // 404, parse and cancelled failures are not retried; 503, 429 and network ones are.
        assertNull(policy.delayBefore(1, HttpError.Http(404, "")))
        assertNull(policy.delayBefore(1, HttpError.Parse(Exception())))
        assertNull(policy.delayBefore(1, HttpError.Cancelled()))
    }

    /**
     * Returns the HttpError the block throws; if the block completes, the AssertionError is not an
     * HttpError and fails the test.
     */
    private fun failure(block: () -> Unit): HttpError =
        try {
            block()
            throw AssertionError("no failure")
        } catch (e: HttpError) {
            e
        }
}
