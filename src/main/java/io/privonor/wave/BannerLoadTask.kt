/*
 * Looks up the banner metadata for one placement and runs a BannerLoadAction under runWithTimeout,
 * passing a DisableBidderTask built from the same metadata as the timeout handler.
 */
package io.privonor.wave

internal class BannerLoadTask(
        private val adManager: BannerAdHandler,
        private val placementId: String
) : () -> Unit {
    override fun invoke() {
        // With no banner metadata for this placement, the task ends here, so neither the load nor
        // the timeout handler runs.
        val metadata = adManager.metadataRepository.find(placementId, AdFormat.BANNER) ?: return

        runWithTimeout(
                operation =
                        BannerLoadAction(
                                adManager = adManager,
                                placementId = placementId,
                                metadata = metadata
                        ),
                onTimeout =
                        DisableBidderTask(
                                adManager = adManager,
                                placementId = placementId,
                                metadata = metadata
                        )
        )
    }
}
