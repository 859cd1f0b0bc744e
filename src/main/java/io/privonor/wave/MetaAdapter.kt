/*
 * Connects ad responses to Meta Audience Network. The handle methods build or reuse a Meta ad
 * object and load it with the response's bid, attaching a listener that calls back into
 * trackClick, trackStart, destroyAd or handleLoadError. Interstitial and rewarded objects persist
 * in per-placement maps, so a later show call finds the object that was loaded. Each banner load
 * builds a fresh view and stores it through BannerViewHandler. Successes and failures reach the
 * base class through notifySuccess and notifyFailure. canShowAd also requires the Meta SDK to
 * report itself initialized, which onInitialized starts.
 */
package io.privonor.wave

import android.app.Application
import android.content.Context
import android.widget.FrameLayout
import com.facebook.ads.AdSize
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.RewardedVideoAd
import io.privonor.wave.sdk.PrivonorAdapterListener
import io.privonor.wave.sdk.adapter.MetaAdapterInfo
import io.privonor.wave.sdk.banner.PrivonorBannerPosition
import io.privonor.wave.sdk.banner.PrivonorBannerSize
import java.util.concurrent.ConcurrentHashMap

/**
 * Drives Meta Audience Network loads and shows for banner, interstitial and rewarded placements.
 * Ad objects are kept one per privonor placement id.
 */
class MetaAdapter(
    internal val applicationContext: Application,
    private val metadataRepository: MetadataRepository,
    private val billingRepository: PendingBillingRequests,
    internal val notifyRepository: AdShowController,
    internal val eventTrackingRepository: EventTracker,
    private val sentryReport: SentryReport,
    private val bannerViewHandler: BannerViewHandler,
) : BaseAdAdapter<MetaAdapterInfo>() {

    /**
     * One InterstitialAd per privonor placement id, so the load and the later show act on the same
     * object.
     */
    private val interstitialAds by lazy {
        ConcurrentHashMap<String, InterstitialAd>()
    }

    /**
     * One RewardedVideoAd per privonor placement id. Entries are created on first lookup.
     */
    private val rewardedAds by lazy {
        ConcurrentHashMap<String, RewardedVideoAd>()
    }

    /**
     * Returns false before any lookup when the adapter is not ready. A lookup for an unseen
     * placement creates a fresh, unloaded object, so the answer is then false too. Banners pass as
     * soon as the adapter is ready.
     */
    override fun canShowAd(cacheableAdResponse: CacheableAdResponse): Boolean {
        if (!canShowAd()) {
            return false
        }
        // Used as an expression with no else branch, this when must cover every AdFormat value, so
        // adding a format fails to compile until a branch is added here.
        return when (cacheableAdResponse.adResponse.placement.adFormat) {
            AdFormat.VIDEO_INTERSTITIAL -> {
                val interstitialAd = getInterstitialAd(cacheableAdResponse)
                interstitialAd.isAdLoaded && !interstitialAd.isAdInvalidated
            }

            AdFormat.VIDEO_REWARDED -> {
                val rewardedAd = getRewardedAd(cacheableAdResponse)
                rewardedAd.isAdLoaded && !rewardedAd.isAdInvalidated
            }

            AdFormat.BANNER -> {
                true
            }
        }
    }

    override fun handleBannerAdResponse(cacheableAdResponse: CacheableAdResponse) {
        val bid = cacheableAdResponse.adResponse.bidResponse.bid
        val banner = bannerViewHandler.getBanner(cacheableAdResponse.placementId)
        val bannerSize = resolveBannerSize(banner?.config?.bannerSize, cacheableAdResponse)
        // Falls back to BOTTOM when no banner is registered for the placement or its config has no
        // position.
        val position = banner?.config?.bannerPosition ?: PrivonorBannerPosition.BOTTOM
        // meta!! throws NullPointerException when the response has no Meta section. Size maps as
        // MOBILE_LEADERBOARD to height 50, MREC to 250, LEADERBOARD to 90.
        val adView = com.facebook.ads.AdView(
            applicationContext,
            cacheableAdResponse.adResponse.meta!!.placementId, when (bannerSize) {
                PrivonorBannerSize.MOBILE_LEADERBOARD -> AdSize.BANNER_HEIGHT_50
                PrivonorBannerSize.MREC -> AdSize.RECTANGLE_HEIGHT_250
                PrivonorBannerSize.LEADERBOARD -> AdSize.BANNER_HEIGHT_90
            }
        )
        adView.gravity = position.toGravity()
        // Layout width and height come from the chosen PrivonorBannerSize, converted through
        // DensityUtils.toPx, rather than from the Meta AdSize.
        val bannerWidth = DensityUtils.toPx(bannerSize.width)
        val bannerHeight = DensityUtils.toPx(bannerSize.height)
        val layoutParams = FrameLayout.LayoutParams(bannerWidth, bannerHeight)
        adView.layoutParams = layoutParams
        // The view is stored before loading because on success MetaBannerAdListener calls
        // destroyAd, which reaches BannerViewHandler.handleAdapterBannerView for this placement
        // and needs the view there.
        bannerViewHandler.setBannerView(cacheableAdResponse.placementId, adView)
        adView.loadAd(
            adView.buildLoadAdConfig()
                .withBid(bid)
                .withAdListener(
                    MetaBannerAdListener(
                        adapter = this@MetaAdapter,
                        cacheableAdResponse = cacheableAdResponse
                    )
                )
                .build()
        )
    }

    /**
     * Reuses the per-placement InterstitialAd, so loading the same placement twice reloads one
     * object, and showInterstitialAd later shows whatever that object last loaded.
     */
    override fun handleInterstitialAdResponse(cacheableAdResponse: CacheableAdResponse) {
        val bid = cacheableAdResponse.adResponse.bidResponse.bid
        val interstitialAd = getInterstitialAd(cacheableAdResponse)
        interstitialAd.loadAd(
            interstitialAd
                .buildLoadAdConfig()
                .withAdListener(
                    MetaInterstitialListener(
                        adapter = this@MetaAdapter,
                        cacheableAdResponse = cacheableAdResponse
                    )
                )
                .withBid(bid)
                .build()
        )
    }

    /**
     * Same flow as interstitials, using the per-placement RewardedVideoAd that showRewardedAd
     * later looks up.
     */
    override fun handleRewardedAdResponse(cacheableAdResponse: CacheableAdResponse) {
        val bid = cacheableAdResponse.adResponse.bidResponse.bid
        val rewardedAd = getRewardedAd(cacheableAdResponse)
        rewardedAd.loadAd(
            rewardedAd
                .buildLoadAdConfig()
                .withAdListener(
                    MetaRewardedAdListener(
                        adapter = this@MetaAdapter,
                        cacheableAdResponse = cacheableAdResponse
                    )
                )
                .withBid(bid)
                .build()
        )
    }

    /**
     * Both conditions must hold: the base adapter state and the Meta SDK's own initialized check
     * for this application.
     */
    override fun canShowAd(): Boolean =
        super.canShowAd() && AudienceNetworkAds.isInitialized(applicationContext)

    override fun onInitialized(
        adapterInfo: AdapterInfo?,
        privonorAdapterListener: PrivonorAdapterListener?
    ) {
        // The base class runs first, so its flags are updated even when the config is not a
        // MetaAdapterInfo and the method returns early.
        super.onInitialized(adapterInfo, privonorAdapterListener)

        if (adapterInfo !is MetaAdapterInfo) {
            return
        }

        adapterConfig = adapterInfo

        val canShowAds = canShowAd()
        // shownFlag acts here as an init-in-progress guard. If initializedFlag is false, or an
        // init is already running, or the SDK is already usable, no init starts and the listener
        // hears back only in the usable case. Example: initializedFlag true, shownFlag false, SDK
        // not initialized takes the else branch, and a second call made before the init result
        // arrives sees shownFlag true and returns silently.
        if (!initializedFlag.get() || shownFlag.get() || canShowAds) {
            if (canShowAds) {
                privonorAdapterListener?.onComplete()
            }
        } else {
            adapterConfig?.let {
                shownFlag.set(true)
                AudienceNetworkAds
                    .buildInitSettings(applicationContext)
                    .withInitListener { initResult ->
                        shownFlag.set(false)
                        // shownFlag is cleared before readyFlag records the outcome, so after a
                        // failed init a later onInitialized call can start another attempt.
                        readyFlag.set(initResult.isSuccess)
                        if (initResult.isSuccess) {
                            PrivonorLogger.info("WAVE: Adapter successfully initialized: Meta")
                            privonorAdapterListener?.onComplete()
                        } else {
                            PrivonorLogger.info("WAVE: Adapter failed to initialize: Meta")
                            // Meta may give no message, so a fixed text is used and also sent as
                            // the error.message tag.
                            val message = initResult.message ?: "error initializing Meta Adapter"
                            val exception = AdException(
                                message = message
                            )
                            // No ad response is involved in init, so the only tags are the message
                            // and the META bidder name.
                            sentryReport.captureException(
                                key = "ERROR_INITIALIZE_ADAPTER",
                                exception = exception,
                                adResponse = null,
                                extraMap = mapOf(
                                    "error.message" to message,
                                    "bidder.name" to "META"
                                )
                            )
                            privonorAdapterListener?.onComplete(exception)
                        }
                    }
                    .initialize()
            }
        }
    }

    /**
     * Only destroys the view when it is a Meta AdView. The entry stays in BannerViewHandler, and a
     * missing banner or a different view type does nothing.
     */
    override fun hideBannerAd(placementId: String) {
        val banner = bannerViewHandler.getBanner(placementId)
        if (banner != null) {
            (banner.view as? com.facebook.ads.AdView)?.destroy()
        }
    }

    /**
     * Readiness here is only whether BannerViewHandler has a view attached for the placement,
     * whatever the format.
     */
    override fun isPlacementReady(placementId: String): Boolean {
        return bannerViewHandler.isAttached(placementId)
    }

    /**
     * Shows only a cached rewarded response whose object is loaded and not invalidated. Otherwise
     * it returns without any callback or failure notice.
     */
    override fun showRewardedAd(context: Context, placementId: String) {
        val cachedAdResponse =
            metadataRepository.getCachedAd(placementId, AdFormat.VIDEO_REWARDED)
        if (cachedAdResponse != null) {
            val rewardedAd = getRewardedAd(cachedAdResponse)
            if (rewardedAd.isAdLoaded && !rewardedAd.isAdInvalidated) {
                // The second lookup returns the same map entry that was checked above.
                getRewardedAd(cachedAdResponse).show()
            }
        }
    }

    /**
     * Reports the load error with its tags first, then tells the base class the load failed.
     */
    fun handleLoadError(
        cacheableAdResponse: CacheableAdResponse,
        privonorException: AdException,
        additionalTags: Map<String, String>
    ) {
        sentryReport.captureException(
            key = "ERROR_HANDLE_LOAD_BY_ADAPTER",
            exception = privonorException,
            adResponse = cacheableAdResponse.adResponse,
            extraMap = additionalTags
        )
        notifyFailure(cacheableAdResponse, privonorException)
    }

    fun trackClick(cacheableAdResponse: CacheableAdResponse) {
        eventTrackingRepository.track(
            tracking = TrackingEvent("CLICKTRACKING"),
            adResponse = cacheableAdResponse.adResponse
        )
    }

    /**
     * Clears the cache entry for this exact request before notifying and sending the CLOSE event,
     * so a closed ad is no longer returned by getCachedAd.
     */
    fun trackClose(cacheableAdResponse: CacheableAdResponse) {
        metadataRepository.clearAdCache(
            placementId = cacheableAdResponse.placementId,
            type = cacheableAdResponse.adResponse.placement.adFormat,
            requestId = cacheableAdResponse.requestId
        )
        notifyRepository.notifyAdResponse(cacheableAdResponse.adResponse)
        eventTrackingRepository.track(
            tracking = TrackingEvent("CLOSE"),
            adResponse = cacheableAdResponse.adResponse
        )
    }

    /**
     * Banners are started through onBannerAdShown instead, so a Meta impression callback starts
     * only interstitial and rewarded ads.
     */
    fun startIfNotBanner(cacheableAdResponse: CacheableAdResponse) {
        if (cacheableAdResponse.adResponse.placement.adFormat != AdFormat.BANNER) {
            trackStart(cacheableAdResponse)
        }
    }

    /**
     * Called on a successful Meta load. Banners are handed to BannerViewHandler for display,
     * full-screen formats only wait for a later show, and every format then reports success.
     */
    fun destroyAd(cacheableAdResponse: CacheableAdResponse) {
        when (cacheableAdResponse.adResponse.placement.adFormat) {
            AdFormat.VIDEO_INTERSTITIAL -> Unit
            AdFormat.VIDEO_REWARDED -> Unit
            AdFormat.BANNER -> {
                showBannerAd(cacheableAdResponse.placementId)
            }
        }
        notifySuccess(cacheableAdResponse)
    }

    /**
     * Keyed by privonor placement id but built with the Meta placement id of the first response seen
     * for that key. Later responses reuse that object.
     */
    private fun getInterstitialAd(cachedAdResponse: CacheableAdResponse): InterstitialAd {
        return interstitialAds.getOrPut(cachedAdResponse.placementId) {
            InterstitialAd(
                applicationContext,
                cachedAdResponse.adResponse.meta!!.placementId
            )
        }
    }

    /**
     * Like getInterstitialAd, this keeps the Meta placement id of the first response for the key,
     * and the meta!! throws NullPointerException on a first lookup without a Meta section.
     */
    private fun getRewardedAd(cachedAdResponse: CacheableAdResponse): RewardedVideoAd {
        return rewardedAds.getOrPut(cachedAdResponse.placementId) {
            RewardedVideoAd(
                applicationContext,
                cachedAdResponse.adResponse.meta!!.placementId
            )
        }
    }

    /**
     * Marks the cached request's status, sends the billing URL, dispatches the response, then
     * records START, in that order.
     */
    fun trackStart(cacheableAdResponse: CacheableAdResponse) {
        metadataRepository.setAdStatus(
            placementId = cacheableAdResponse.placementId,
            requestId = cacheableAdResponse.requestId,
            type = cacheableAdResponse.adResponse.placement.adFormat
        )
        billingRepository.sendBurl(cacheableAdResponse.adResponse)
        notifyRepository.dispatchAdResponse(cacheableAdResponse.adResponse)
        eventTrackingRepository.track(
            tracking = TrackingEvent("START"),
            adResponse = cacheableAdResponse.adResponse
        )
    }

    /**
     * Shows only a cached interstitial whose object is loaded and not invalidated. Otherwise it
     * returns silently.
     */
    override fun showInterstitialAd(context: Context, placementId: String) {
        val cachedAdResponse = metadataRepository.getCachedAd(
            placementId = placementId,
            type = AdFormat.VIDEO_INTERSTITIAL
        )
        if (cachedAdResponse != null) {
            val adViewImpl = getInterstitialAd(cachedAdResponse)
            if (adViewImpl.isAdLoaded && !adViewImpl.isAdInvalidated) {
                getInterstitialAd(cachedAdResponse).show()
            }
        }
    }

    override fun showBannerAd(placementId: String) {
        bannerViewHandler.handleAdapterBannerView(placementId)
    }

    /**
     * Does nothing when no banner response is cached for the placement. Otherwise it displays the
     * view and runs the same start tracking as full-screen ads.
     */
    override fun onBannerAdShown(placementId: String) {
        val cachedAdResponse = metadataRepository.getCachedAd(
            placementId = placementId,
            type = AdFormat.BANNER
        )
        if (cachedAdResponse != null) {
            showBannerAd(cachedAdResponse.placementId)
            trackStart(cachedAdResponse)
        }
    }

    /**
     * Class.forName throws ClassNotFoundException when the SDK class is absent. That is logged as
     * a warning, and the null result collapses to false.
     */
    override fun checkReady(): Boolean {
        // Meta adapter is usable only when the Audience Network SDK is on the classpath
        val available: Boolean? = try {
            Class.forName("com.facebook.ads.AudienceNetworkAds")
            true
        } catch (e: Exception) {
            PrivonorLogger.warn("tryOptional WARNING", e)
            null
        }
        return available ?: false
    }
}
