package io.privonor.wave

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class CmpConfigDownloadCallback(
    private val url: String,
    private val onResult: (String?) -> Unit,
    private val listener: ConsentManager
) : Callback {
    /**
     * onResult(null) tells the caller the download failed, before the error is reported.
     */
    override fun onFailure(call: Call, e: IOException) {
        PrivonorLogger.logException("error retrieving $url", e)
        onResult(null)
        // Sentry Error
        sendSentryError(
            listener.sentryReport,
            "CMP_CONFIG_FILE_DOWNLOADING_FAILED",
            e,
            extras = emptyMap()
        )
    }

    override fun onResponse(call: Call, response: Response) {
        // Only 2xx bodies are passed on; a non-2xx answer or a missing body is passed on as null.
        response.use {
            if (response.isSuccessful) {
                onResult(response.body?.string())
            } else {
                onResult(null)
            }
        }
    }
}
