/*
 * Preloads the next banner ad for one placement unless one is already stored, loading it through
 * the ad repository and caching it with its request id and load time. A failure anywhere in a pass
 * is retried, with a backoff delay between tries, until five attempts have failed. On every exit
 * the placement's preloading flag is cleared, so the handler can start another preload.
 */
package io.privonor.wave

import io.privonor.wave.sdk.PrivonorBannerConfig
import java.util.concurrent.TimeUnit

internal class PreloadNextBannerAdTask(
    private val placementId: String,
    private val bannerAdHandler: BannerAdHandler
) : () -> Unit {
    override fun invoke() {
        PrivonorLogger.logMessage("BannerAdHandler#preloadNextAdIfActive: $placementId running the preload")
        var retryCount = 0
        try {
            while (true) {
                try {
                    val storedNextAd = bannerAdHandler.getStoredNextAd(placementId)

                    if (storedNextAd == null) {
                        // Without a banner view state for the placement, a default
                        // PrivonorBannerConfig is used.
                        val bannerConfig = bannerAdHandler.getBannerViewHandler()
                            .getBannerViewState(placementId)
                            ?.config ?: PrivonorBannerConfig()

                        bannerAdHandler.adRepository.loadAd(
                            placementId,
                            AdFormat.BANNER,
                            bannerConfig
                        ).also {
                            bannerAdHandler.metadataRepository.cacheAd(
                                CacheableAdResponse(
                                    placementId = placementId,
                                    requestId = it.requestId,
                                    adResponse = it,
                                    loadTimestamp = System.currentTimeMillis()
                                )
                            )
                            PrivonorLogger.logInfo("BannerAdHandler#preloadNextAdIfActive: NEXT AD IS LOADED AND CACHED SUCCESSFULLY! for $placementId")
                        }
                    } else {
                        PrivonorLogger.logMessage("BannerAdHandler#preloadNextAdIfActive: There is already a preloaded ad available for ${storedNextAd.placementId}")
                    }
                    // Returning from inside the loop ends the task after one successful pass,
                    // whether an ad was loaded or one was already stored.
                    return
                } catch (e: Exception) {
                    // This counts failed attempts: the fifth failure gives up without sleeping, so
                    // there are at most five attempts and four waits.
                    if (++retryCount >= 5) {
                        PrivonorLogger.logException("BannerAdHandler#preloadNextAdIfActive: unable to preload the next ad")
                        return
                    }
                    // BackoffPolicy derives the wait from the current retry count with a 500 ms
                    // base.
                    val delay = BackoffPolicy.delayFor(retryCount, 500L)
                    PrivonorLogger.logException(
                        "BannerAdHandler#preloadNextAdIfActive: unable to preload Next Ad for $placementId next retry count: $retryCount after $delay",
                        e
                    )
                    // A failed sleep is only logged and reported, and the loop then goes on to the
                    // next attempt.
                    try {
                        TimeUnit.MILLISECONDS.sleep(delay)
                    } catch (sleepException: Exception) {
                        PrivonorLogger.logWarning("tryOptional WARNING", sleepException)
                        val container = DependencyContainer
                        if (container.isInitialized()) {
                            container.sentryReporter().reportError("TRY_OPTIONAL", sleepException, ReportLevel.WARNING)
                        } else {
                            PrivonorLogger.logError("Please make sure you call PrivonorWave.initialize(applicationContext);")
                        }
                    }
                }
            }
        } finally {
            // This runs on every exit, including uncaught errors, so the placement is not left
            // marked as preloading.
            bannerAdHandler.preloadingStates[placementId] = false
        }
    }
}
