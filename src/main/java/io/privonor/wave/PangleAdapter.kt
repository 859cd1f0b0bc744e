/*
 * Connects the Pangle SDK to the shared ad controller. It initializes the SDK under the base class
 * flags, loads interstitial, rewarded and banner ads from a bid's ad string, and keeps the loaded
 * SDK objects in per-placement maps until they are shown, closed or destroyed. Load outcomes go to
 * notifySuccess or notifyFailure, while start, click and close events feed the metadata, billing,
 * notify and tracking repositories. In showAd, a placement with no loaded object is loaded first;
 * otherwise the parent's show runs on a background thread.
 */
package io.privonor.wave

import android.content.Context
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import io.privonor.wave.sdk.PrivonorAdapterListener
import io.privonor.wave.sdk.adapter.PangleAdapterInfo
import io.privonor.wave.sdk.banner.PrivonorBannerSize
import java.util.concurrent.ConcurrentHashMap

internal class PangleAdapter(
    private val applicationContext: Context,
    private val metadataRepository: MetadataRepository,
    private val billingRepository: PendingBillingRequests,
    internal val notifyRepository: NotifyRepository,
    internal val eventTrackingRepository: EventTracker,
    private val sentryReport: SentryReporter,
    private val bannerViewHandler: BannerViewHandler,
) : AdController<PangleAdapterInfo>() {

    /**
     * Keyed by the placement id of the CacheableAdResponse, not the Pangle slot id. An entry is
     * written on load and removed in onAdClosed.
     */
    val interstitialAds by lazy { ConcurrentHashMap<String, PAGInterstitialAd>() }
    /**
     * Same keying and lifecycle as interstitialAds, but for rewarded ads.
     */
    val rewardedAds by lazy { ConcurrentHashMap<String, PAGRewardedAd>() }
    /**
     * Holds loaded banners so that hideBannerAd can destroy them by placement id.
     */
    private val bannerAds by lazy { ConcurrentHashMap<String, PAGBannerAd>() }

    override fun onInitialized(adapterInfo: AdapterInfo?, listener: PrivonorAdapterListener?) {
        super.onInitialized(adapterInfo, listener)
        // Other adapter info types get only the base handling from super.
        if (adapterInfo is PangleAdapterInfo) {
            val canShow = canShowAd()
            val enabled = initializedFlag.get()
            // A new init starts only when the base has enabled the adapter, no init is already
            // running (shownFlag), and the SDK cannot already show ads. For example, a second call
            // made while the first init is still pending sees shownFlag true and canShow false, so
            // neither branch runs and its listener gets no callback.
            if (enabled && !shownFlag.get() && !canShow) {

                // Set before PAGSdk.init so that overlapping calls cannot start a second init.
                // Both callbacks clear it again.
                shownFlag.set(true)
                adapterConfig = adapterInfo

                // The app id comes from the stored adapter config. The consent and child-directed
                // values are fixed here and are not read from adapterInfo.
                val pangleConfig = PAGConfig.Builder()
                    .appId(adapterConfig?.appId)
                    .supportMultiProcess(false)
                    .setGDPRConsent(1)
                    .setChildDirected(0)
                    .build()

                PAGSdk.init(applicationContext, pangleConfig, object : PAGSdk.PAGInitCallback {
                    override fun success() {
                        // Marks the init as finished and the adapter as ready, then completes the
                        // listener with no error.
                        shownFlag.set(false)
                        readyFlag.set(true)
                        PrivonorLogger.logMessage("WAVE: Adapter successfully initialized: Pangle")

                        listener?.onComplete()
                    }

                    override fun fail(code: Int, message: String?) {
                        PrivonorLogger.logDebug("PangleAdapter#fail: $message")
                        shownFlag.set(false)
                        readyFlag.set(false)
                        PrivonorLogger.logMessage("WAVE: Adapter failed to initialize: Pangle")
                        val e = AdException("Error initializing Pangle: $code -> $message")
                        // The error params from the SDK code and message are extended with the
                        // bidder name, so this init failure can be told apart from other adapters'
                        // failures.
                        sentryReport.sendSentryError(
                            "ERROR_INITIALIZE_ADAPTER",
                            e,
                            null,
                            buildErrorParams(
                                AdError2(
                                    code.toString(),
                                    message ?: ""
                                )
                            ) + mapOf(PANGLE_BIDDER_NAME_PARAM to "PANGLE")
                        )
                        listener?.onComplete(e)
                    }
                })
            } else if (canShow) {
                // The SDK is already usable, so the listener completes at once and init is not run
                // again.
                listener?.onComplete()
            }
        }
    }

    /**
     * Both the base check and the Pangle SDK's own init state must pass.
     */
    override fun canShowAd() = super.canShowAd() && PAGSdk.isInitSuccess()

    override fun canShowAd(cacheableAdResponse: CacheableAdResponse): Boolean {
        // Reads initializedFlag directly instead of super.canShowAd, and does not look at the
        // given response.
        return initializedFlag.get() && PAGSdk.isInitSuccess()
    }

    /**
     * Reports whether the Pangle SDK is on the classpath: Class.forName throws when the class is
     * absent, and that case yields false after a warning.
     */
    override fun checkReady(): Boolean {
        return try {
            Class.forName("com.bytedance.sdk.openadsdk.api.init.PAGSdk")
            true
        } catch (e: Exception) {
            PrivonorLogger.logWarning("tryOptional WARNING", e)
            false
        }
    }

    override fun showInterstitialAd(context: Context, placementId: String) {
        // With no cached response for the placement, nothing happens and no error is reported.
        // With a cached response but no loaded Pangle object, handleShowError reports the failure
        // and clears the cache.
        metadataRepository.getCachedAd(placementId, AdFormat.VIDEO_INTERSTITIAL)?.let { cachedAd ->
            interstitialAds[placementId]?.let { interstitial ->
                interstitial.setAdInteractionListener(
                    InterstitialInteractionListener(
                        this,
                        cachedAd
                    )
                )
                interstitial.show(context.findActivity())
            } ?: handleShowError(cachedAd, null)
        }
    }

    override fun handleInterstitialAdResponse(cacheableAdResponse: CacheableAdResponse) {
        val request = PAGInterstitialRequest()
        // The bid's ad string lets the SDK load this exact bid instead of running its own auction.
        request.setAdString(cacheableAdResponse.adResponse.bidResponse.adString)
        val pangleSlotId = cacheableAdResponse.adResponse.pangle?.placementId
        // Without a Pangle slot id the SDK is never called, and the load fails at once with the
        // same message as an SDK error.
        if (pangleSlotId != null) {
            PAGInterstitialAd.loadAd(
                pangleSlotId,
                request,
                object : PAGInterstitialAdLoadListener {
                    override fun onAdLoaded(ad: PAGInterstitialAd?) {
                        // Stored under the placement id that showInterstitialAd looks up. A null
                        // ad still reports success, so a later show for that placement ends in
                        // handleShowError.
                        ad?.let { interstitialAds[cacheableAdResponse.placementId] = it }
                        notifySuccess(cacheableAdResponse)
                    }

                    override fun onError(errorCode: Int, errorMsg: String) {
                        val exception = AdException("Failed to load Pangle INT Ad")
                        PrivonorLogger.logException("pangle Error: $errorMsg", exception)
                        // The load is reported as failed before the error goes to Sentry, so
                        // listeners do not wait on the report.
                        notifyFailure(cacheableAdResponse, exception)
                        sentryReport.sendSentryError(
                            "ERROR_HANDLE_LOAD_BY_ADAPTER",
                            exception,
                            cacheableAdResponse.adResponse,
                            buildErrorParams(AdError2(errorCode.toString(), errorMsg))
                        )
                    }
                })
            return
        }
        notifyFailure(cacheableAdResponse, AdException("Failed to load Pangle INT Ad"))
    }

    override fun showRewardedAd(context: Context, placementId: String) {
        metadataRepository.getCachedAd(placementId, AdFormat.VIDEO_REWARDED)?.let { cachedAd ->
            rewardedAds[placementId]?.let { rewardedAd ->
                rewardedAd.setAdInteractionListener(RewardedInteractionListener(this, cachedAd))
                rewardedAd.show(context.findActivity())
            } ?: handleShowError(cachedAd, null)
        }
    }

    override fun handleRewardedAdResponse(cacheableAdResponse: CacheableAdResponse) {
        val request = PAGRewardedRequest()
        request.setAdString(cacheableAdResponse.adResponse.bidResponse.adString)
        // Mirrors the interstitial path: a missing slot id fails without an SDK call, and a loaded
        // ad is stored under the placement id for showRewardedAd.
        val pangleSlotId = cacheableAdResponse.adResponse.pangle?.placementId
        if (pangleSlotId != null) {
            PAGRewardedAd.loadAd(
                pangleSlotId,
                request,
                object : PAGRewardedAdLoadListener {
                    override fun onAdLoaded(rewardedAd: PAGRewardedAd?) {
                        rewardedAd?.let { rewardedAds[cacheableAdResponse.placementId] = it }
                        notifySuccess(cacheableAdResponse)
                    }

                    override fun onError(errorCode: Int, errorMsg: String) {
                        val exception = AdException("Failed to load Pangle Rewarded Ad")
                        PrivonorLogger.logException("pangle Error: $errorMsg", exception)
                        notifyFailure(cacheableAdResponse, exception)
                        sentryReport.sendSentryError(
                            "ERROR_HANDLE_LOAD_BY_ADAPTER",
                            exception,
                            cacheableAdResponse.adResponse,
                            buildErrorParams(AdError2(errorCode.toString(), errorMsg))
                        )
                    }
                })
            return
        }
        notifyFailure(cacheableAdResponse, AdException("Failed to load Pangle Rewarded Ad"))
    }

    override fun showBannerAd(placementId: String) {
        // The banner view is attached by the handler, not by the SDK object, so it must already be
        // registered through setBannerView.
        bannerViewHandler.handleAdapterBannerView(placementId)
    }

    override fun isPlacementReady(placementId: String): Boolean =
        bannerViewHandler.isAttached(placementId)


    override fun handleBannerAdResponse(cacheableAdResponse: CacheableAdResponse) {
        PrivonorLogger.logDebug("PangleAdapter#handleBannerAdResponse: ${cacheableAdResponse.adResponse.bidResponse.adString}")
        // This is null when no banner or config is registered for the placement. resolveBannerSize
        // gets both this value and the response to choose from.
        val bannerSize = bannerViewHandler.getBanner(cacheableAdResponse.placementId)?.config?.bannerSize
        // The `when` is exhaustive, so a new PrivonorBannerSize value needs a Pangle size here. For
        // example, MOBILE_LEADERBOARD maps to 320x50.
        val pangleSize = when (resolveBannerSize(bannerSize, cacheableAdResponse)) {
            PrivonorBannerSize.MOBILE_LEADERBOARD -> PAGBannerSize.BANNER_W_320_H_50
            PrivonorBannerSize.MREC -> PAGBannerSize.BANNER_W_300_H_250
            PrivonorBannerSize.LEADERBOARD -> PAGBannerSize.BANNER_W_728_H_90
        }
        val request = PAGBannerRequest(pangleSize)
        request.setAdString(cacheableAdResponse.adResponse.bidResponse.adString)
        PAGBannerAd.loadAd(
            cacheableAdResponse.adResponse.pangle!!.placementId,
            request,
            object : PAGBannerAdLoadListener {
                override fun onAdLoaded(ad: PAGBannerAd?) {
                    ad?.let {
                        bannerAds[cacheableAdResponse.placementId] = it
                        // The view is registered before showBannerAd, because showing goes through
                        // the handler, which needs the view for this placement.
                        bannerViewHandler.setBannerView(cacheableAdResponse.placementId, it.bannerView)
                        showBannerAd(cacheableAdResponse.placementId)
                    }
                    // Success is reported even when the SDK hands back a null ad, in which case no
                    // view is registered.
                    notifySuccess(cacheableAdResponse)
                }

                // Banner load errors do not call notifyFailure. Instead they go to Sentry and to
                // notifyRepository as an exception with the BANNER format and this placement id.
                override fun onError(errorCode: Int, errorMsg: String) {
                    val exception = AdException("Unable to load Banner")
                    sentryReport.sendSentryError(
                        "ERROR_HANDLE_LOAD_BY_ADAPTER",
                        exception,
                        cacheableAdResponse.adResponse,
                        buildErrorParams(AdError2(errorCode.toString(), errorMsg))
                    )
                    notifyRepository.reportException(
                        exception,
                        AdFormat.BANNER,
                        cacheableAdResponse.placementId
                    )
                }
            })
    }

    override fun hideBannerAd(placementId: String) {
        // Does nothing when no banner was loaded for the placement. The map entry is left in
        // place.
        bannerAds[placementId]?.destroy()
    }

    fun trackClick(cacheableAdResponse: CacheableAdResponse) {
        // Tracks a CLICKTRACKING event against the response's ad.
        eventTrackingRepository.track(TrackingEvent("CLICKTRACKING"), cacheableAdResponse.adResponse)
    }

    fun onAdStarted(cacheableAdResponse: CacheableAdResponse) {
        // Records the ad status for this request and format, then fires the billing URL,
        // dispatches the response and tracks START, in that order.
        metadataRepository.setAdStatus(
            cacheableAdResponse.placementId,
            cacheableAdResponse.requestId,
            cacheableAdResponse.adResponse.placement.format
        )

        billingRepository.sendBurl(cacheableAdResponse.adResponse)
        notifyRepository.dispatchAdResponse(cacheableAdResponse.adResponse)
        eventTrackingRepository.track(TrackingEvent("START"), cacheableAdResponse.adResponse)
    }

    fun onAdClosed(cacheableAdResponse: CacheableAdResponse) {
        // Clears only the cache entry for this request id, then drops the placement from both maps
        // whatever the format, so the next showAd for it goes through a fresh load.
        metadataRepository.clearAdCache(
            cacheableAdResponse.placementId,
            cacheableAdResponse.adResponse.placement.format,
            cacheableAdResponse.requestId
        )
        interstitialAds.remove(cacheableAdResponse.placementId)
        rewardedAds.remove(cacheableAdResponse.placementId)
        notifyRepository.notifyAdResponse(cacheableAdResponse.adResponse)
        eventTrackingRepository.track(TrackingEvent("CLOSE"), cacheableAdResponse.adResponse)
    }

    fun handleShowError(cacheableAdResponse: CacheableAdResponse, exception: Exception? = null) {
        // Normalizes the cause into an AdError2. An AdError2 is passed through unchanged; anything
        // else becomes one with an empty code and the exception's message. For example, a null
        // exception gives code "" and the message "Unable to show Pangle Ad".
        val adError = when (exception) {
            is AdError2 -> exception
            else -> AdError2("", exception?.message ?: "Unable to show Pangle Ad", null)
        }
        sentryReport.sendSentryError(
            "ERROR_SHOW_AD_BY_ADAPTER",
            adError,
            cacheableAdResponse.adResponse,
            buildErrorParams(adError)
        )
        // Listeners receive a generic AdException with the AdError2 as its cause, while Sentry
        // gets the AdError2 itself.
        val e = AdException("Unable to show Ad", adError)
        notifyRepository.reportException(
            e,
            cacheableAdResponse.adResponse.placement.format,
            cacheableAdResponse.placementId
        )
        // The cached response is removed so that a failed ad is not offered for showing again.
        metadataRepository.clearAdCache(
            cacheableAdResponse.placementId,
            cacheableAdResponse.adResponse.placement.format,
            cacheableAdResponse.requestId
        )
    }

    override fun showAd(context: Context, placementId: String, type: AdFormat) {
        // This `when` has no else branch, so every AdFormat value needs a case here. BANNER always
        // maps to null, so banners always take the load path below.
        val cachedAd: Any? = when (type) {
            AdFormat.VIDEO_INTERSTITIAL -> interstitialAds[placementId]
            AdFormat.VIDEO_REWARDED -> rewardedAds[placementId]
            AdFormat.BANNER -> null //not support
        }
        if (cachedAd == null) {
            // With no loaded object, the cached response is loaded on the main thread, and a
            // ShowAfterLoadCallback built from the same context, placement and format is passed
            // in. If no response is cached, nothing happens.
            runOnMainThread {
                metadataRepository.getCachedAd(placementId, type)?.let { cacheableAdResponse ->
                    loadAd(
                        cacheableAdResponse,
                        ShowAfterLoadCallback(this, cacheableAdResponse, context, placementId, type)
                    )
                }
            }
        } else {
            runInBackground {
                // A loaded object exists, so the parent's show logic runs off the main thread.
                super.showAd(context, placementId, type)
            }
        }
    }

    companion object {
        /**
         * Key under which the bidder name is added to the init-failure error params.
         */
        private const val PANGLE_BIDDER_NAME_PARAM = "bidder.name"
    }

}
