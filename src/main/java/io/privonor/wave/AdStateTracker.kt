/*
 * Holds the collaborators, the current ad and a ready flag, and decides whether a cached response
 * counts as a video ad.
 */
package io.privonor.wave

internal class AdStateTracker(
    val adStateNotifier: AdShowNotifier,
    val activityHandler: ActivityLifecycleHandler,
    val inspectDataProvider: InspectDataProvider,
    val eventPoster: AdInspector,
    val sentryReport: SentryReporter,
) {

    var currentAd: CacheableAdResponse? = null
    var isReady: Boolean = false

    fun isVideoAdEligible(ad: CacheableAdResponse): Boolean {
        val response = ad.adResponse
        val format = response.placement.format
        // Only rewarded or interstitial video formats qualify, and not from META; for example, a
        // VIDEO_REWARDED ad from META gives false.
        return (format == AdFormat.VIDEO_REWARDED || format == AdFormat.VIDEO_INTERSTITIAL) && response.getAdProvider() != AdProvider.META
    }
}
