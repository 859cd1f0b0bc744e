/*
 * Base for ad adapters: loadAd records a result callback per placement id, then passes the cached
 * response to a format-specific handle method, and subclasses report back through notifySuccess or
 * notifyFailure, which look the callback up by that same id. showAd dispatches by format to the
 * show methods in the same way. Atomic flags hold shared state; canShowAd needs both
 * initializedFlag, set from checkReady, and readyFlag, which the base class only ever clears.
 */
package io.privonor.wave

import android.content.Context
import io.privonor.wave.domain.PrivonorResults
import io.privonor.wave.sdk.PrivonorAdapterListener
import io.privonor.wave.sdk.banner.PrivonorBannerSize
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

abstract class AdController<T : AdRequestType>: AdAdapter {

    var adapterConfig: T? = null

    val readyFlag: AtomicBoolean by lazy {
        AtomicBoolean(false)
    }

    val shownFlag: AtomicBoolean by lazy {
        AtomicBoolean(false)
    }

    val initializedFlag: AtomicBoolean by lazy { AtomicBoolean(false) }

    val rewardedAvailableFlag: AtomicBoolean by lazy { AtomicBoolean(false) }

    /**
     * Keyed by placement id; a second loadAd for the same placement replaces the earlier callback,
     * and the shown code never removes entries after a notify.
     */
    val pendingCallbacks: ConcurrentHashMap<String, (AdFormat, PrivonorResults<CacheableAdResponse>) -> Unit> by
        lazy { ConcurrentHashMap() }

    init {
        updateInitializedFlag()
    }

    /**
     * Call again whenever checkReady may have changed; init runs it once at construction.
     */
    fun updateInitializedFlag() {
        initializedFlag.set(checkReady())
    }

    abstract fun checkReady(): Boolean

    /**
     * The base behaviour only clears readyFlag when the request is null; a non-null request leaves
     * every flag unchanged.
     */
    open fun onInitialized(p: AdRequestType?, listener: PrivonorAdapterListener?) {
        if (p == null) {
            readyFlag.set(false)
        }
    }

    /**
     * The base answer does not depend on placementId, so every placement reports the same rewarded
     * flag.
     */
    open fun isPlacementReady(placementId: String): Boolean {
        return rewardedAvailableFlag.get()
    }

    open fun showAd(context: Context, placementId: String, type: AdFormat) {
        when (type) {
            AdFormat.VIDEO_INTERSTITIAL -> showInterstitialAd(context, placementId)
            AdFormat.VIDEO_REWARDED -> showRewardedAd(context, placementId)
            AdFormat.BANNER -> showBannerAd(placementId)
        }
    }

    open fun showInterstitialAd(context: Context, placementId: String) {
        SdkLogger.debug("BaseAdAdapter#showInterstitialAd: ")
    }

    open fun showRewardedAd(context: Context, placementId: String) {
        SdkLogger.debug("BaseAdAdapter#showRewardedAd: ")

    }

    open fun showBannerAd(placementId: String) {
        SdkLogger.debug("BaseAdAdapter#showBannerAd: ")

    }

    open fun hideBannerAd(placementId: String) {
        SdkLogger.debug("BaseAdAdapter#hideBannerAd: ")

    }

    open fun onBannerAdShown(placementId: String) {
        SdkLogger.debug("BaseAdAdapter#onBannerAdShown: ")

    }

    /**
     * Only AdError2 yields entries, and a null code or message becomes an empty string, so a
     * code-less error with message "timeout" gives error.code "" and error.message "timeout". Any
     * other exception, or null, gives an empty map.
     */
    open fun buildErrorParams(e: Exception?): Map<String, String> {
        return when (e) {
            is AdError2 -> {
                val code = e.code ?: ""
                val msg = e.message ?: ""
                mapOf("error.code" to code, "error.message" to msg)
            }
            else -> emptyMap()
        }
    }

    /**
     * If no callback is stored for the placement, nothing happens; the same holds for
     * notifyFailure.
     */
    fun notifySuccess(cacheableAdResponse: CacheableAdResponse) {
        pendingCallbacks[cacheableAdResponse.placementId]?.invoke(
            cacheableAdResponse.adResponse.adSpec.format,
            PrivonorResults.Success(cacheableAdResponse)
        )
    }

    fun notifyFailure(cache: CacheableAdResponse, exception: Exception) {
        pendingCallbacks[cache.placementId]?.invoke(
            cache.adResponse.adSpec.format,
            PrivonorResults.Fail(cache, exception)
        )
    }

    open fun loadAd(cacheableAdResponse: CacheableAdResponse, callback: (AdFormat, PrivonorResults<CacheableAdResponse>) -> Unit) {
        // Stored before dispatch so that a handler which reports synchronously already finds the
        // callback.
        pendingCallbacks[cacheableAdResponse.placementId] = callback
        when (cacheableAdResponse.adResponse.adSpec.format) {
            AdFormat.VIDEO_INTERSTITIAL -> handleInterstitialAdResponse(cacheableAdResponse)
            AdFormat.VIDEO_REWARDED -> handleRewardedAdResponse(cacheableAdResponse)
            AdFormat.BANNER -> handleBannerAdResponse(cacheableAdResponse)
        }
    }

    open fun handleInterstitialAdResponse(cacheableAdResponse: CacheableAdResponse) {
        SdkLogger.debug("BaseAdAdapter#handleInterstitialAdResponse: ")

    }

    open fun handleRewardedAdResponse(cacheableAdResponse: CacheableAdResponse) {
        SdkLogger.debug("BaseAdAdapter#handleRewardedAdResponse: ")
    }


    open fun handleBannerAdResponse(cacheableAdResponse: CacheableAdResponse) {
        SdkLogger.debug("BaseAdAdapter#handleBannerAdResponse: ")
    }

    open fun canShowAd(): Boolean {
        return initializedFlag.get() && readyFlag.get()
    }

    /** Whether [cacheableAdResponse], a cached ad of this adapter, can be shown now. */
    open fun canShowAd(cacheableAdResponse: CacheableAdResponse): Boolean = canShowAd()

    /** The size of a banner: [bannerSize], or else the one its response gives. */
    @JvmName("resolveBannerSizeOf")
    fun resolveBannerSize(bannerSize: PrivonorBannerSize?, cacheableAdResponse: CacheableAdResponse) =
        bannerSize.resolveBannerSize(cacheableAdResponse)

    /**
     * The member resolveBannerSize delegates here; both would compile to the same JVM signature,
     * which the JvmName on the member avoids.
     */
    fun PrivonorBannerSize?.resolveBannerSize(cacheableAdResponse: CacheableAdResponse): PrivonorBannerSize {
        if(this != null) {
            return this
        }
        // A missing width or height falls back to MOBILE_LEADERBOARD; for example, width 320 with
        // a null height never reaches from.
        val bannerWidth = cacheableAdResponse.adResponse.adDetails.width ?: return PrivonorBannerSize.MOBILE_LEADERBOARD
        val bannerHeight = cacheableAdResponse.adResponse.adDetails.height ?: return PrivonorBannerSize.MOBILE_LEADERBOARD

        return PrivonorBannerSize.from(bannerWidth, bannerHeight)
    }
}
