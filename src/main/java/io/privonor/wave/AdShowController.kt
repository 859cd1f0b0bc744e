package io.privonor.wave

import io.privonor.wave.sdk.PrivonorAdShowListener
import io.privonor.wave.sdk.PrivonorImpressionDataListener
import io.privonor.wave.sdk.PrivonorRewardedAdShowListener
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

    /* Parked until the banners build (issue 8), with their listener type
       (import io.privonor.wave.sdk.banner.PrivonorBannerAdListener):
    internal val bannerListeners: ConcurrentHashMap<String, PrivonorBannerAdListener> by lazy {
        ConcurrentHashMap<String, PrivonorBannerAdListener>()
    }
     */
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
            AdFormat.BANNER -> Unit // bannerListeners.remove(placementId): parked with bannerListeners
        }
    }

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
