package io.privonor.wave

import io.privonor.wave.sdk.PrivonorAdShowListener
import io.privonor.wave.sdk.PrivonorImpressionDataListener
import io.privonor.wave.sdk.PrivonorRewardedAdShowListener
import io.privonor.wave.sdk.banner.PrivonorBannerAdListener
import java.util.concurrent.ConcurrentHashMap

/**
 * A class that holds the ad show listeners and forwards ad events to them
 *
 * @property adStateNotifier the [AdShowNotifier] the [ImpressionDispatcher] is registered with
 */
class AdShowController(
    private val adStateNotifier: AdShowNotifier
) {
    internal var showListener: PrivonorAdShowListener? = null
    internal var rewardedShowListener: PrivonorRewardedAdShowListener? = null

    /**
     * Registration runs on a worker. Right after construction the dispatcher may not be in
     * adEventCallbacks yet, and events sent before that do not reach it.
     */
    init {
        runOnWorker {
            ImpressionDispatcher(this).also { impressionDispatcher ->
                adStateNotifier.adEventCallbacks.add(impressionDispatcher)
            }
        }
    }

    internal val bannerListeners: ConcurrentHashMap<String, PrivonorBannerAdListener> by lazy {
        ConcurrentHashMap<String, PrivonorBannerAdListener>()
    }
    internal val impressionListeners = mutableSetOf<PrivonorImpressionDataListener>()

    /**
     * Processes an ad response on a background thread
     */
    fun notifyAdResponse(adResponse: AdResponse) {
        runInBackground(AdResponseReadyTask(adResponse, this))
    }

    /**
     * Takes the same input as notifyAdResponse but runs AdResponseLoadedTask instead of
     * AdResponseReadyTask.
     */
    fun dispatchAdResponse(adResponse: AdResponse) {
        runInBackground(AdResponseLoadedTask(adResponse, this))
    }

    /**
     * Reports exception to the callback set for the given ad type and placement
     */
    fun reportException(
        exception: Exception,
        type: AdFormat,
        placementId: String?,
        done: () -> Unit = {}
    ) {
        // done defaults to a no-op and is handed to the task along with the exception.
        runInBackground(
            AdShowFailedTask(
                type,
                this,
                placementId,
                exception,
                done
            )
        )
    }

    /**
     * Notifies rewarded listener when given the reward
     */
    fun notifyReward(reward: Float?) {
        // A null reward is reported as 0. Without a rewarded listener nothing is sent.
        rewardedShowListener?.onAdRewarded(reward ?: 0f)
    }

    /**
     * Resets the listener for a given type of ad when it is no longer needed
     */
    fun clearListener(type: AdFormat, placementId: String?) {
        // Interstitial and rewarded each hold a single listener and ignore placementId. Banners
        // are keyed by placementId.
        when (type) {
            AdFormat.VIDEO_INTERSTITIAL -> showListener = null
            AdFormat.VIDEO_REWARDED -> rewardedShowListener = null
            AdFormat.BANNER -> bannerListeners.remove(placementId)
        }
    }

    /** The banners' listeners, by placement: a load keeps its listener here for the ads that follow. */
    internal fun getListeners(): ConcurrentHashMap<String, PrivonorBannerAdListener> = bannerListeners

    /** A banner of [placementId] loaded: [listener], or else the placement's kept one, hears it. */
    fun notifyLoaded(placementId: String, type: AdFormat, listener: PrivonorBannerAdListener? = null) {
        PrivonorLogger.logMessage("Ad loaded: placement $placementId ($type)")
        (listener ?: bannerListeners[placementId])?.onBannerAdLoaded(placementId)
    }

    /**
     * A banner of [placementId] failed: [listener], or else the placement's kept one, hears why.
     * Other formats report to their show listener.
     */
    fun notifyError(exception: Exception, type: AdFormat, placementId: String, listener: PrivonorBannerAdListener? = null) {
        if (type != AdFormat.BANNER) return reportException(exception, type, placementId)
        PrivonorLogger.logMessage("Ad failed: placement $placementId ($type): ${exception.message}")
        (listener ?: bannerListeners[placementId])
            ?.onBannerAdLoadFailed(exception as? AdException ?: AdException(exception.message ?: "Unable to load ad", exception))
    }

    fun reportError(exception: Exception, type: AdFormat, placementId: String) = notifyError(exception, type, placementId)

    /**
     * Returns the show listener for the given ad type; banners have none
     */
    internal fun listenerFor(type: AdFormat): PrivonorAdShowListener? = when (type) {
        AdFormat.VIDEO_INTERSTITIAL -> showListener
        AdFormat.VIDEO_REWARDED -> rewardedShowListener
        // Banners report through bannerListeners per placement instead.
        AdFormat.BANNER -> null
    }
}
