/*
 * Reports a failed ad load: it logs the failure's exception, sends it to the error reporter with
 * the failed result's ad response (or the given response's when that result is null), and then
 * passes the same exception to onFailure.
 */
package io.privonor.wave

import io.privonor.wave.domain.PrivonorResults

internal class LoadAdTask(
    private val results: PrivonorResults<CacheableAdResponse>,
    private val loader: BannerAdHandler,
    private val response: CacheableAdResponse,
    private val onFailure: (exception: Exception) -> Unit,
) : () -> Unit{

    override fun invoke() {
        // Only valid for a failed result. Any other PrivonorResults subtype throws
        // ClassCastException.
        val r = (results as PrivonorResults.Fail<CacheableAdResponse>)
        val result = r.result
        PrivonorLogger.logException(r.exception)
        loader.sentryReport.sendError(
            "UNABLE_TO_LOAD_AD",
            r.exception,
            result?.adResponse ?: response.adResponse
        )
        onFailure.invoke(r.exception)
    }


}
