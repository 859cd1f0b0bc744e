/*
 * Adds SDK headers to each outgoing OkHttp request: the SDK hash when it can be read, and the
 * publisher id when sendPublisherId is set and a value is present.
 */
package io.privonor.wave

import okhttp3.Interceptor
import okhttp3.Response

class SdkHeaderInterceptor(
    val metadataRepository: MetadataRepository,
    val sendPublisherId: Boolean
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // Any exception while reading the hash yields null instead of failing the request.
        val sdkHash = try {
            metadataRepository.getSdkInfo().hash
        } catch (e: Exception) {
            // The hash is optional: report the failure and send the request without it
            SdkLogger.warn("tryOptional WARNING", e)
            // Reporting needs an initialized ServiceLocator; otherwise only a log line asks for
            // initialization.
            val serviceLocator = ServiceLocator
            if (serviceLocator.isInitialized()) {
                serviceLocator.errorReporter().report("TRY_OPTIONAL", e, ErrorSeverity.WARNING)
            } else {
                SdkLogger.error("Please make sure you call PrivonorWave.initialize(applicationContext);")
            }
            null
        }
        val modifiedRequest = originalRequest.newBuilder().apply {
            if (sdkHash != null) {
                addHeader("x-privonor-sdk-hash", sdkHash)
            }
            if (sendPublisherId) {
                // A null publisher id means the header is left out.
                metadataRepository.publisherId.value?.let {
                    addHeader("x-privonor-publisher-id", it)
                }
            }
        }.build()

        return chain.proceed(modifiedRequest)
    }
}
