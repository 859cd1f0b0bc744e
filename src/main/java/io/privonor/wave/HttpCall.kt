package io.privonor.wave

import android.app.Application
import java.io.File
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * The SDK's plain HTTP: reports, tracking pings, downloads, and the media cache they fill.
 */
class HttpCall(private val application: Application, private val client: OkHttpClient) {

    /**
     * Sends [payload] as JSON and returns the response, which the caller closes. Null header names
     * are left out.
     */
    @Throws(IOException::class)
    fun execute(method: String, url: String, payload: String?, headers: MutableMap<String?, String>): Response {
        val body = payload?.toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder().url(url).method(method, body).apply {
            headers.forEach { (name, value) -> if (name != null) header(name, value) }
        }.build()
        return client.newCall(request).execute()
    }

    /** GETs [url] in the background; the answer is not read. */
    fun request(url: String) {
        fetch(url, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                PrivonorLogger.logWarning("HttpCall#request: $url failed", e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        })
    }

    /** GETs [url] in the background and hands the answer to [callback]. */
    fun fetch(url: String, callback: Callback) {
        client.newCall(Request.Builder().url(url).build()).enqueue(callback)
    }

    fun download(url: String, callback: Callback) = fetch(url, callback)

    /**
     * GETs [url] on this thread into the media cache under [fileName]; returns the file's path.
     * Throws IOException when the answer is not a success or cannot be written.
     */
    @Throws(IOException::class)
    fun download(url: String, fileName: String): String =
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            cache(fileName, response.body!!.byteStream())
        }

    /** As [cacheStream], but a failed write throws. */
    @Throws(IOException::class)
    fun cache(key: String, stream: InputStream): String =
        cacheStream(key, stream) ?: throw IOException("unable to cache $key")

    /**
     * Writes [stream] to the media cache under [key] and returns the file's path; null when there
     * is nothing to write or the write fails.
     */
    fun cacheStream(key: String, stream: InputStream?): String? = stream?.use { input ->
        tryOptional {
            val file = File(MediaFileLocator.dir(application).apply { mkdirs() }, key)
            file.outputStream().use { input.copyTo(it) }
            file.absolutePath
        }
    }
}
