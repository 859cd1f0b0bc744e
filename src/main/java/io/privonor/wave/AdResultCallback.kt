/*
 * Reacts to a result for one held ad: a failure reports a show error for that cached ad, and a
 * success queues a background LoadAdTask for the same context, placement and format.
 */
package io.privonor.wave

import android.content.Context
import io.privonor.wave.domain.PrivonorResults

internal class AdResultCallback(
    private val adHandler: PangleAdapter,
    private val cacheableAd: CacheableAdResponse,
    private val context: Context,
    private val placementId: String,
    private val adType: AdFormat
) : (AdFormat, PrivonorResults) -> Unit {
    override fun invoke(p1: AdFormat, p2: PrivonorResults) {
        // The AdFormat argument is not read; placement and format come from the constructor.
        when (p2) {
            is PrivonorResults.Fail -> {
                adHandler.handleShowError(
                    cacheableAd,
                    AdException("Pangle Ad handler is null and unable to handle cache")
                )
            }
            is PrivonorResults.Success -> {
                runInBackground(
                    LoadAdTask(
                        adHandler,
                        context,
                        placementId,
                        adType
                    )
                )
            }
        }
    }
}
