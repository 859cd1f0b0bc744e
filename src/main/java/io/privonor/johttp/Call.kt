/*
 * Sends one JSON request per attempt over HttpURLConnection and returns the typed body or throws
 * an HttpError. execute loops over attempt, and attempt runs the client's request steps, send, the
 * response steps, the status check and the body read, in that order. Any exception on that path is
 * mapped by toHttpError, and the retry policy then waits or ends the loop. Nothing but the retry
 * count carries over between attempts.
 */
package io.privonor.johttp

import android.util.Log
import com.squareup.moshi.JsonDataException
import java.io.IOException
import java.io.InterruptedIOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * One request of a [JoHttp]: it passes the client's request steps, is sent, its raw response passes
 * the response steps, and a 2xx body is read as [type] ([RawResponse] and [String] as they come,
 * anything else as JSON through the client's Moshi). Failures are [HttpError]s; those that
 * [retryPolicy] allows are tried again.
 */
class Call<T : Any> @PublishedApi internal constructor(
    private val client: JoHttp,
    private val request: Request,
    private val type: Class<T>,
    private val retryPolicy: RetryPolicy,
) {
    /** Runs the call on the calling thread. */
    @Throws(HttpError::class)
    fun execute(): T {
        // Counts retries, not attempts, and is incremented before the policy is asked, so the
        // first retry is number 1. With exponential(3) the waits are 500, 1000 and 2000 ms, and
        // the fourth failure is thrown.
        var retry = 0
        while (true) {
            val error = try {
                return attempt()
            } catch (e: Exception) {
                e.toHttpError()
            }
            val delay = retryPolicy.delayBefore(++retry, error) ?: throw error
            try {
                Thread.sleep(delay.millis)
            } catch (e: InterruptedException) {
                throw HttpError.Cancelled(e)
            }
        }
    }

    private fun attempt(): T {
        val prepared = client.requestSteps.fold(request) { current, step -> step.process(current) }
        val response = client.responseSteps.fold(send(prepared)) { current, step -> step.process(prepared, current) }
        // The status is checked after the response steps, so a step can change it. A non-2xx code
        // fails even when type is RawResponse, and the retry policy then decides on it like any
        // other error.
        if (response.code !in 200..299) throw HttpError.Http(response.code, response.rawBody, response.headers)
        @Suppress("UNCHECKED_CAST")
        return when (type) {
            RawResponse::class.java -> response as T
            String::class.java -> response.rawBody as T
            // The body is all read: any failure from here on is one of its form.
            else -> try {
                // A JSON null body makes fromJson return null, which becomes the Parse error
                // below; the policy does not retry Parse errors.
                client.moshi.adapter(type).fromJson(response.rawBody)
            } catch (e: Exception) {
                throw HttpError.Parse(e)
            } ?: throw HttpError.Parse(JsonDataException("Empty body for ${type.simpleName}"))
        }
    }

    private fun send(request: Request): RawResponse {
        // Without a client base URL, the request's own base is used.
        val address = (client.baseUrl ?: BaseUrl(request.url.base.orEmpty())).resolve(request.url)
        val body = request.body?.let { client.moshi.adapter(it.javaClass).toJson(it) }
        if (client.curlLoggingEnabled) {
            val headers = request.headers.entries.joinToString("") { " -H '${it.key}: ${it.value}'" }
            Log.d(TAG, "curl -X ${request.method}$headers${body?.let { " -d '$it'" }.orEmpty()} '$address'")
        }
        val connection = URL(address).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.method
            connection.connectTimeout = client.defaultTimeout.millis.toInt()
            connection.readTimeout = client.defaultTimeout.millis.toInt()
            if (connection is HttpsURLConnection) client.sslSocketFactory?.let { connection.sslSocketFactory = it }
            request.headers.forEach(connection::setRequestProperty)
            if (body != null) {
                connection.doOutput = true
                // This is set after the request's headers, so it replaces any Content-Type they
                // gave.
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            // Reading the code sends the request and waits for the status.
            val code = connection.responseCode
            // From 400 on, the body comes on errorStream, which may be null, and then the text is
            // empty.
            val stream = if (code >= 400) connection.errorStream else connection.inputStream
            val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            // headerFields holds the status line under a null key; that entry is dropped.
            return RawResponse(code, connection.headerFields.filterKeys { it != null }, text)
        } finally {
            // Runs on success and failure alike, so no connection outlives its attempt.
            connection.disconnect()
        }
    }

    /**
     * SocketTimeoutException is an InterruptedIOException, so its branch must come first, or
     * timeouts would become Cancelled and never be retried.
     */
    private fun Exception.toHttpError(): HttpError = when (this) {
        is HttpError -> this
        is SocketTimeoutException -> HttpError.Timeout(this)
        is InterruptedException, is InterruptedIOException -> HttpError.Cancelled(this)
        is IOException -> HttpError.Network(this)
        else -> HttpError.Unknown(this)
    }

    private companion object {
        const val TAG = "JoHttp"
    }
}
