/*
 * Checks that DecompressionInterceptor, added to an OkHttp client, turns Brotli and gzip bodies
 * from a MockWebServer back into plain text and removes their Content-Encoding header. The server
 * answers in the order the responses were queued, so the loop's br request gets the Brotli body
 * and its gzip request the gzip one.
 */
package io.privonor.wave

import java.util.Base64
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric gives the SDK's log calls an Android log.
@RunWith(RobolectricTestRunner::class)
class DecompressionInterceptorTest {
    @Test
    fun unpacksBrotliAndGzipBodiesThatTheCallerAskedFor() {
        val server = MockWebServer()
        val text = "decoded by the SDK"
        // Both bodies are fixed encoded payloads that must unpack to text.
        server.enqueue(encoded("br", "jwiAZGVjb2RlZCBieSB0aGUgU0RLAw=="))
        server.enqueue(encoded("gzip", "H4sIAAAAAAAAA0tJTc5PSU1RSKpUKMlIVQh28QYAJAqMRxIAAAA="))
        server.start()
        try {
            val client = OkHttpClient.Builder().addInterceptor(DecompressionInterceptor()).build()
            for (encoding in listOf("br", "gzip")) {
                // Each request's own Accept-Encoding names the encoding its queued body carries.
                val request = Request.Builder().url(server.url("/")).header("Accept-Encoding", encoding).build()
                client.newCall(request).execute().use { response ->
                    assertEquals(null, response.header("Content-Encoding"))
                    assertEquals(text, response.body!!.string())
                }
            }
        } finally {
            server.shutdown()
        }
    }

    /**
     * Builds a response whose body is the raw bytes decoded from Base64, labelled with the given
     * Content-Encoding.
     */
    private fun encoded(encoding: String, base64: String) = MockResponse()
        .setHeader("Content-Encoding", encoding)
        .setBody(Buffer().write(Base64.getDecoder().decode(base64)))
}
