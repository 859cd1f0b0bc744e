/*
 * Decodes br and gzip response bodies, but only when the request sets its own Accept-Encoding
 * header. The decoded body streams in place of the original, and the Content-Encoding and
 * Content-Length headers are dropped. All other responses pass through unchanged.
 */
package io.privonor.wave

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okhttp3.internal.http.promisesBody
import okio.BufferedSource
import okio.GzipSource
import okio.buffer
import okio.source
import org.brotli.dec.BrotliInputStream

internal class DecompressionInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newRequest: Request = request.newBuilder()
            .build()
        if (request.header("Accept-Encoding") == null) {
            return chain.proceed(newRequest)
        }
        var response: Response = chain.proceed(newRequest)
        // Responses that carry no body, such as replies to HEAD or a 204, have nothing to decode.
        if (!response.promisesBody()) {
            return response
        }
        val body = response.body ?: return response
        val strEncoding = response.header("Content-Encoding") ?: return response

        PrivonorLogger.logMessage("BrotliCompressionInterceptor#unCompress: encoding: $strEncoding")

        // The encoding is matched as a whole value, ignoring case. "GZIP" is decoded, but a list
        // such as "gzip, br" falls to else and stays compressed.
        val source: BufferedSource? = when {
            strEncoding.equals("br", ignoreCase = true) -> {
                BrotliInputStream(
                    body.source()
                        .inputStream()
                ).source().buffer()
            }

            strEncoding.equals("gzip", ignoreCase = true) -> GzipSource(body.source()).buffer()
            else -> return response
        }
        // The length is set to -1 because the decoded size is unknown until the stream is read.
        response = response.newBuilder()
            .removeHeader("Content-Encoding")
            .removeHeader("Content-Length")
            .body(source?.let {
                it.asResponseBody(
                    body.contentType(),
                    -1
                )
            })
            .build()
        return response
    }

}
