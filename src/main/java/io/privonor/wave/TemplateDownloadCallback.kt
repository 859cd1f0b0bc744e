/*
 * OkHttp callback for downloading an HTML template. On a successful response, the body stream is
 * cached under url through the request queue, and onDownloaded gets the placement and the cached
 * file path. On a network failure the error is logged and reported as
 * FAIL_DOWNLOAD_SECOND_ENDCARD_TEMPLATE along with the ad response.
 */
package io.privonor.wave

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class TemplateDownloadCallback(
    serviceLocator: AdServiceLocator,
    private val adResponse: RequestAdResponse,
    private val url: String?,
    private val onDownloaded: (Placement, String) -> Unit,
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        PrivonorLogger.logException("PrivonorDownloader#onFailure: Error Downloading html template", e)
        AdServiceLocator.sentryReporter.reportException(
            "FAIL_DOWNLOAD_SECOND_ENDCARD_TEMPLATE",
            e,
            adResponse
        )
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response on every path, including when caching throws.
        response.use {
            // A non-success status or a missing body closes the response without calling
            // onDownloaded and without reporting anything.
            if (response.isSuccessful) {
                response.body?.byteStream()?.use { inputStream ->
                    PrivonorLogger.logMessage("PrivonorDownloader#onResponse: caching second end card template")
                    val filePath = AdServiceLocator.requestQueue.cache(url!!, inputStream)
                    onDownloaded(adResponse.placement, filePath)
                }
            }
        }
    }
}
