/*
 * OkHttp callback for a download whose body is streamed into the request queue's cache under
 * cacheKey, with the value returned by cache passed to onCached. Failures are logged and reported
 * as a diagnostic together with the ad's response.
 */
package io.privonor.wave

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class EndCardDownloadCallback(
    serviceLocator: AdServiceLocator,
    private val ad: CacheableAdResponse,
    private val onCached: (String) -> Unit,
    private val cacheKey: String?,
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        SdkLogger.logException("PrivonorDownloader#onFailure: Error Downloading video install button icon", e)
        AdServiceLocator.instance.trackerClient.diagnose("FAIL_DOWNLOAD_INSTALL_BUTTON_ICON", e, ad.adResponse)
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            // Non-success responses and a null body do nothing, so onCached is not called;
            // response.use closes the response on every path.
            if (response.isSuccessful) {
                response.body?.byteStream()?.use { input ->
                    SdkLogger.logMessage("PrivonorDownloader#onResponse: caching second end card template")
                    onCached(AdServiceLocator.instance.requestQueue.cache(cacheKey!!, input))
                }
            }
        }
    }
}
