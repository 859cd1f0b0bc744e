/*
 * Turns the outcome of one ad load into a notification for the caller's observer, and caches the
 * ad first when the load succeeded.
 */
package io.privonor.wave

import io.privonor.wave.domain.PrivonorResults
import io.privonor.wave.sdk.PrivonorLoadAdObserver

internal class AdLoadResultHandler(
    private val loader: AdLoadManager,
    private val observer: PrivonorLoadAdObserver
) : (AdFormat, PrivonorResults<CacheableAdResponse>) -> Unit {
    override fun invoke(p1: AdFormat, p2: PrivonorResults<CacheableAdResponse>) {
        when (p2) {
            is PrivonorResults.Fail -> {
                // A failure carries the placement id only if the failed result still holds a
                // response; otherwise the id is null.
                loader.notifyLoadResult(
                    PrivonorResults.Fail(
                        (p2.result as CacheableAdResponse?)?.placementId,
                        p2.exception
                    ), observer
                )
            }
            is PrivonorResults.Success -> {
                // The repository already holds the ad by the time notifyLoadResult tells the
                // observer of success.
                loader.metadataRepository.cacheAd(p2.result as CacheableAdResponse)
                loader.notifyLoadResult(PrivonorResults.Success((p2.result as CacheableAdResponse).placementId), observer)
            }
        }
    }
}
