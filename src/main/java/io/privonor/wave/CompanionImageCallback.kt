/*
 * Downloads a companion ad's static image through OkHttp and caches it. A successful body is
 * streamed into the request queue's cache under cacheKey, the returned path is stored on the
 * CompanionAd, then onComplete gets the session and ad; failures are logged and reported, and
 * onComplete is not called.
 */
package io.privonor.wave

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class CompanionImageCallback(
    serviceLocator: AdServiceLocator,
    val cacheableAdResponse: CacheableAdResponse,
    val companionAd: CompanionAd,
    val cacheKey: String?,
    val onComplete: (adSession: Placement, ad: CompanionAd) -> Unit,
    val adSession: Placement,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        PrivonorLogger.logException("Error Downloading Companion static", e)
        sendSentryError(
            AdServiceLocator.instance.trackerClient,
            "FAIL_DOWNLOAD_COMPANION",
            e,
            cacheableAdResponse.adResponse
        )
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            response.close()
            // Non-2xx responses are closed and routed through onFailure, so they are reported like
            // network errors, with the status code in the message.
            onFailure(call, IOException("Unexpected HTTP status " + response.code))
            return
        }
        response.body?.byteStream().use { stream ->
            PrivonorLogger.logMessage("onResponse: caching companion image")
            companionAd.cachedFilePath = AdServiceLocator.instance.requestQueue.cacheStream(
                cacheKey!!,
                stream
            )
            onComplete(adSession, companionAd)
        }
    }
}
