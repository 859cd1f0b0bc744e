/*
 * Connects the Vungle SDK to the Privonor ad pipeline for interstitial, rewarded and banner
 * formats. onInitialized starts the SDK once. Each bid response then goes through a
 * handle*AdResponse method, which builds or reuses one Vungle ad per placement id in the three
 * maps and loads the bid markup into it. SDK listener callbacks feed shared helpers: load results
 * go to reportAdResponse or handleLoadError, impressions to trackStart, clicks and ends to
 * trackClick and trackClose, and play failures to handleShowError. Show calls look up the cached
 * response in AdCacheManager, reuse the mapped ad and play it only when canPlayAd returns true,
 * while loaded banners are also sized, positioned and handed to BannerViewHandler.
 */
package io.privonor.wave

import android.app.Application
import android.content.Context
import android.widget.FrameLayout
import com.vungle.ads.BannerAd
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BannerAdSize
import com.vungle.ads.BaseAd
import com.vungle.ads.InitializationListener
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import io.privonor.wave.sdk.PrivonorAdapterListener
import io.privonor.wave.sdk.adapter.VungleAdapterInfo
import io.privonor.wave.sdk.banner.PrivonorBannerPosition
import java.util.concurrent.ConcurrentHashMap

internal class VungleAdapter(
    val app: Application,
    private val metadataRepository: AdCacheManager,
    private val billingRepository: PendingBillingRequests,
    private val notifyRepository: AdShowController,
    private val eventTrackingRepository: EventTracker,
    private val sentryReport: SentryReport,
    private val bannerViewHandler: BannerViewHandler,
) : BaseAdAdapter<VungleAdapterInfo>() {

    /**
     * Passed with the wrapper framework name to setIntegrationName before each init call.
     */
    private val integrationVersion = "22.0.0"

    /**
     * Keys are the Privonor placement ids, while the Vungle placement id inside each ad comes from
     * adResponse.vungle. There is at most one ad per key, and getOrCreate* returns the existing
     * one, whose listener stays bound to the response it was first created for.
     */
    val interstitialAds = ConcurrentHashMap<String, InterstitialAd>()
    val rewardedAds = ConcurrentHashMap<String, RewardedAd>()
    val bannerAds = ConcurrentHashMap<String, BannerAd>()

    override fun onInitialized(
        adapterInfo: AdapterInfo?,
        adapterListener: PrivonorAdapterListener?
    ) {
        super.onInitialized(adapterInfo, adapterListener)
        if (adapterInfo !is VungleAdapterInfo) return
        // allReady needs both the base adapter's check and VungleAds.isInitialized, through
        // canShowAd().
        val allReady = canShowAd()
        // Checks run in this order: a false initializedFlag fails the listener at once, an adapter
        // that is already ready completes at once, and a call made while shownFlag marks an init
        // in progress returns without ever calling the listener.
        if (!initializedFlag.get()) {
            adapterListener?.onComplete(AdException("you didn't include Vungle Library in your gradle file"))
            return
        } else if (allReady) {
            adapterListener?.onComplete()
            return
        } else if (shownFlag.get())
            return
        // Stored before init, so getAppodealBannerView, which does nothing without a
        // VungleAdapterInfo config, can work once ads arrive.
        adapterConfig = adapterInfo
        // shownFlag stays true until one of the init callbacks clears it, so overlapping calls
        // start only one init.
        shownFlag.set(true)
        VungleAds.setIntegrationName(VungleAds.WrapperFramework.vunglehbs, integrationVersion)
        VungleAds.init(
            app,
            adapterInfo.appId,
            object : InitializationListener {
                override fun onSuccess() {
                    // Both callbacks clear shownFlag first, which lets a later onInitialized
                    // retry; readyFlag then records the outcome.
                    shownFlag.set(false)
                    readyFlag.set(true)
                    PrivonorLogger.logMessage("WAVE: Adapter successfully initialized: Vungle")
                    adapterListener?.onComplete()
                }

                override fun onError(vungleError: VungleError) {
                    shownFlag.set(false)
                    readyFlag.set(false)
                    PrivonorLogger.logMessage("WAVE: Adapter failed to initialize: Vungle")
                    // The Sentry report carries the error code as text, the SDK's message and the
                    // bidder name, and the same exception is then passed to the listener.
                    val map = mapOf(
                        "error.code" to vungleError.code.toString(),
                        "error.message" to vungleError.errorMessage,
                        "bidder.name" to "VUNGLE"
                    )
                    val exception = AdException("Error initializing Vungle: ${vungleError.localizedMessage}")
                    sentryReport.sendSentryError("ERROR_INITIALIZE_ADAPTER", exception, null, map)
                    adapterListener?.onComplete(exception)
                }
            }
        )
    }

    override fun handleBannerAdResponse(cacheableAdResponse: CacheableAdResponse) {
        // hideBannerAd finishes and removes the old ad only when a banner is registered for the
        // placement. Otherwise it returns early, and the remove below finishes the leftover ad
        // instead, so no previous BannerAd survives a new response.
        hideBannerAd(cacheableAdResponse.placementId)
        bannerAds.remove(cacheableAdResponse.placementId)?.let { ad ->
            runWithTimeout {
                ad.finishAd()
                ad.adListener = null
            }
        }
        val markup = cacheableAdResponse.adResponse.bidResponse.bid
        // Null or blank markup is reported as a load error, and no new BannerAd is created for it.
        if (markup.isNullOrBlank()) {
            handleLoadError(cacheableAdResponse, AdException("empty markup"))
            return
        }
        // With the entry removed, getOrPut builds a fresh ad whose listener is bound to this
        // response rather than to the previous one.
        getOrCreateBannerAd(cacheableAdResponse).load(markup)
    }

    override fun handleInterstitialAdResponse(cacheableAdResponse: CacheableAdResponse) {
        PrivonorLogger.debug("BaseAdAdapter#handleInterstitialAdResponse: ")
        // Removing first makes getOrCreateInterstitialAd build a new ad whose listener reports
        // against this response.
        interstitialAds.remove(cacheableAdResponse.placementId)
        val markup = cacheableAdResponse.adResponse.bidResponse.bid

        val ad = getOrCreateInterstitialAd(cacheableAdResponse)

        ad.load(markup)
    }

    override fun handleRewardedAdResponse(cacheableAdResponse: CacheableAdResponse) {
        PrivonorLogger.debug("BaseAdAdapter#handleRewardedAdResponse: ")
        // Removed for the same reason as the interstitial entry: the new ad's listener must carry
        // this response.
        rewardedAds.remove(cacheableAdResponse.placementId)
        val markup = cacheableAdResponse.adResponse.bidResponse.bid

        val ad = getOrCreateRewardedAd(cacheableAdResponse)

        ad.load(markup)
    }

    fun getOrCreateBannerAd(cacheableAdResponse: CacheableAdResponse): BannerAd {
        return bannerAds.getOrPut(cacheableAdResponse.placementId) {
            // The size comes from the banner's configured size, if any, through resolveBannerSize.
            // For example, ordinal 1 gives VUNGLE_MREC, and any ordinal past 2 throws.
            val bannerSize = bannerViewHandler.getBanner(cacheableAdResponse.placementId)?.config?.bannerSize
            val adSize = resolveBannerSize(bannerSize, cacheableAdResponse)

            // The !! makes a response without a vungle section throw NullPointerException here,
            // before anything is stored in the map.
            BannerAd(
                context = app,
                placementId = cacheableAdResponse.adResponse.vungle!!.placementId,
                // PrivonorBannerSize constants in declaration order
                adSize = when (adSize.ordinal) {
                    0 -> BannerAdSize.BANNER
                    1 -> BannerAdSize.VUNGLE_MREC
                    2 -> BannerAdSize.BANNER_LEADERBOARD
                    else -> throw NoWhenBranchMatchedException()
                }
            ).apply {
                adListener = BannerAdEventListener(cacheableAdResponse)
            }
        }
    }

    fun trackClick(cacheableAdResponse: CacheableAdResponse) {
        eventTrackingRepository.track(TrackingEvent("CLICKTRACKING"), cacheableAdResponse.adResponse)
    }

    fun trackClose(cacheableAdResponse: CacheableAdResponse) {
        // Banners end without a close event. For full-screen formats, CLOSE is tracked, the cached
        // response is cleared by placement, format and request id, and only then is the show
        // controller notified.
        if (cacheableAdResponse.adResponse.placement.format == AdFormat.BANNER) return
        eventTrackingRepository.track(TrackingEvent("CLOSE"), cacheableAdResponse.adResponse)
        metadataRepository.clearAdCache(
            cacheableAdResponse.placementId,
            cacheableAdResponse.adResponse.placement.format,
            cacheableAdResponse.requestId
        )
        notifyRepository.notifyAdResponse(cacheableAdResponse.adResponse)
    }

    /**
     * Runs on each impression: it marks the ad's status in the cache, sends the billing URL,
     * dispatches the response to the show controller and tracks START, in that order.
     */
    fun trackStart(cacheableAdResponse: CacheableAdResponse) {
        metadataRepository.setAdStatus(cacheableAdResponse.placementId, cacheableAdResponse.requestId, cacheableAdResponse.adResponse.placement.format)
        billingRepository.sendBurl(cacheableAdResponse.adResponse)
        notifyRepository.dispatchAdResponse(cacheableAdResponse.adResponse)
        eventTrackingRepository.track(TrackingEvent("START"), cacheableAdResponse.adResponse)
    }

    fun getOrCreateInterstitialAd(cacheableAdResponse: CacheableAdResponse): InterstitialAd {
        return interstitialAds.getOrPut(cacheableAdResponse.placementId) {
            InterstitialAd(
                context = app,
                placementId = cacheableAdResponse.adResponse.vungle!!.placementId
            ).apply {
                adListener = object : InterstitialAdListener {
                    override fun onAdClicked(baseAd: BaseAd) {
                        trackClick(cacheableAdResponse)
                    }

                    override fun onAdEnd(baseAd: BaseAd) {
                        trackClose(cacheableAdResponse)
                    }

                    override fun onAdFailedToLoad(
                        baseAd: BaseAd,
                        adError: VungleError
                    ) {
                        handleLoadError(cacheableAdResponse, adError)
                    }

                    override fun onAdFailedToPlay(
                        baseAd: BaseAd,
                        adError: VungleError
                    ) {
                        handleShowError(adError, cacheableAdResponse)
                    }

                    override fun onAdImpression(baseAd: BaseAd) {
                        trackStart(cacheableAdResponse)
                    }

                    override fun onAdLoaded(baseAd: BaseAd) {
                        reportAdResponse(cacheableAdResponse)
                    }

                    // onAdStart and onAdLeftApplication are ignored, because the impression, not
                    // the start, triggers trackStart.
                    override fun onAdStart(baseAd: BaseAd) {
                    }

                    override fun onAdLeftApplication(baseAd: BaseAd) {
                    }
                }
            }
        }
    }

    /**
     * All three formats call this from onAdLoaded to pass the response to notifySuccess.
     */
    fun reportAdResponse(cacheableAdResponse: CacheableAdResponse) {
        notifySuccess(cacheableAdResponse)
    }

    fun getOrCreateRewardedAd(cacheableAdResponse: CacheableAdResponse): RewardedAd {
        return rewardedAds.getOrPut(cacheableAdResponse.placementId) {
            RewardedAd(app, cacheableAdResponse.adResponse.vungle!!.placementId).apply {
                adListener = object : RewardedAdListener {
                    override fun onAdClicked(baseAd: BaseAd) {
                        trackClick(cacheableAdResponse)
                    }

                    override fun onAdEnd(baseAd: BaseAd) {
                        trackClose(cacheableAdResponse)
                    }

                    override fun onAdFailedToLoad(
                        baseAd: BaseAd,
                        adError: VungleError
                    ) {
                        handleLoadError(cacheableAdResponse, adError)
                    }

                    override fun onAdFailedToPlay(
                        baseAd: BaseAd,
                        adError: VungleError
                    ) {
                        handleShowError(adError, cacheableAdResponse)
                    }

                    override fun onAdImpression(baseAd: BaseAd) {
                        trackStart(cacheableAdResponse)
                    }

                    override fun onAdLoaded(baseAd: BaseAd) {
                        reportAdResponse(cacheableAdResponse)
                    }

                    override fun onAdStart(baseAd: BaseAd) {
                    }

                    override fun onAdLeftApplication(baseAd: BaseAd) {
                    }

                    override fun onAdRewarded(baseAd: BaseAd) {
                        // The reward goes to the show listener and is tracked, as RewardedAdCallback does.
                        notifyRepository.notifyReward(cacheableAdResponse.adResponse.placement.reward?.amount)
                        eventTrackingRepository.track(TrackingEvent("REWARD_DELIVERED"), cacheableAdResponse.adResponse)
                    }
                }
            }
        }
    }

    fun handleLoadError(cacheableAdResponse: CacheableAdResponse, e: Exception) {
        // An exception that already is an AdError2 is passed on unchanged. Any other is wrapped
        // with an empty first argument, its message (or the fallback text when the message is
        // null) and itself as the cause. Sentry gets params built from the original exception, and
        // then the base adapter is told of the failure.
        val exception = e as? AdError2 ?: AdError2(
            "",
            e.message ?: "Failed to load Vungle Ad",
            e
        )
        sentryReport.sendSentryError("ERROR_HANDLE_LOAD_BY_ADAPTER", exception, cacheableAdResponse.adResponse, buildErrorParams(e))
        notifyFailure(cacheableAdResponse, exception)
    }

    override fun canShowAd(): Boolean {
        // Ready only when the base adapter agrees and the Vungle SDK reports itself initialized.
        return super.canShowAd() && VungleAds.isInitialized()
    }

    override fun canShowAd(cacheableAdResponse: CacheableAdResponse): Boolean {
        if (!canShowAd()) return false
        // The lookup uses the getOrCreate methods, so this check can create and store an ad bound
        // to the given response when none exists yet for the placement.
        val vungleAd = when (cacheableAdResponse.adResponse.placement.format) {
            AdFormat.VIDEO_INTERSTITIAL -> getOrCreateInterstitialAd(cacheableAdResponse)
            AdFormat.VIDEO_REWARDED -> getOrCreateRewardedAd(cacheableAdResponse)
            AdFormat.BANNER -> getOrCreateBannerAd(cacheableAdResponse)
        }
        return vungleAd.canPlayAd()
    }

    override fun checkReady(): Boolean {
        // Detects the SDK by loading its entry class by name; a missing class is logged as a
        // warning and yields false.
        val available: Boolean? = try {
            Class.forName("com.vungle.ads.VungleAds")
            true
        } catch (e: Exception) {
            PrivonorLogger.warn("tryOptional WARNING", e)
            null
        }
        return available ?: false
    }

    override fun showRewardedAd(context: Context, placementId: String) {
        val cachedAdResponse = metadataRepository.getCachedAd(placementId, AdFormat.VIDEO_REWARDED)

        // isPlayable is true only when a cached response exists but its ad reports it can't play.
        // For example, a cached response with canPlayAd false gives isPlayable true, so
        // handleShowError below reports the failure and clears the cache.
        val isPlayable =
            if (cachedAdResponse != null) {
                val rewardedAd = getOrCreateRewardedAd(cachedAdResponse)
                val isReady = rewardedAd.canPlayAd()
                if (isReady == true) {
                    rewardedAd.play(context)
                }
                isReady != true
            } else {
                // With no cached response, the show controller and Sentry are told directly and
                // isPlayable stays false, so handleShowError, which needs a response, is skipped.
                notifyRepository.reportException(
                    AdException("Vungle Ad can't be played"),
                    AdFormat.VIDEO_REWARDED,
                    placementId
                )
                sentryReport.sendSentryReport(
                    "ERROR_SHOW_AD_BY_ADAPTER",
                    "Cached response doesn't exist",
                    null,
                    mapOf("bidder.name" to "VUNGLE", "placement.id" to placementId, "placement.type" to "VIDEO_REWARDED")
                )
                false
            }
        if (isPlayable && cachedAdResponse != null) handleShowError(
            AdException("Vungle Ad can't be played"),
            cachedAdResponse
        )
    }

    fun handleShowError(e: Exception, cacheableAdResponse: CacheableAdResponse) {
        // The original exception becomes the cause of the Sentry error, and the show controller
        // gets one more wrapping layer. The cache is cleared last, so a later show for this
        // placement finds no response until a new one is cached.
        val error = AdException(
            "Unable to show Ad",
            e
        )
        sentryReport.sendSentryError("ERROR_SHOW_AD_BY_ADAPTER", error, cacheableAdResponse.adResponse, buildErrorParams(e))
        notifyRepository.reportException(
            AdException("Unable to show Ad", error),
            cacheableAdResponse.adResponse.placement.format,
            cacheableAdResponse.placementId
        )
        metadataRepository.clearAdCache(
            cacheableAdResponse.placementId,
            cacheableAdResponse.adResponse.placement.format,
            cacheableAdResponse.requestId
        )
    }

    fun refreshBannerAd(placementId: String) {
        // Refreshing re-runs the show path with whatever banner response is currently cached.
        showBannerAd(placementId)
    }

    override fun showInterstitialAd(context: Context, placementId: String) {
        // Same flow as showRewardedAd, using the interstitial cache entry and map.
        val cachedAdResponse = metadataRepository.getCachedAd(placementId, AdFormat.VIDEO_INTERSTITIAL)

        val isPlayable =
            if (cachedAdResponse != null) {
                val ad = getOrCreateInterstitialAd(cachedAdResponse)
                val isReady = ad.canPlayAd()
                if (isReady == true) {
                    ad.play(context)
                }
                isReady != true
            } else {
                notifyRepository.reportException(
                    AdException("Vungle Ad can't be played"),
                    AdFormat.VIDEO_INTERSTITIAL,
                    placementId
                )
                sentryReport.sendSentryReport(
                    "ERROR_SHOW_AD_BY_ADAPTER",
                    "Cached response doesn't exist",
                    null,
                    mapOf("bidder.name" to "VUNGLE", "placement.id" to placementId, "placement.type" to "VIDEO_INTERSTITIAL")
                )
                false
            }
        if (isPlayable && cachedAdResponse != null) handleShowError(
            AdException("Vungle Ad can't be played"),
            cachedAdResponse
        )
    }

    /**
     * For this adapter, a placement is ready when the view handler reports its banner view as
     * attached.
     */
    override fun isPlacementReady(placementId: String): Boolean = bannerViewHandler.isAttached(placementId)

    override fun hideBannerAd(placementId: String) {
        // Without a registered banner, the map entry is left untouched; handleBannerAdResponse
        // covers that case with its own remove.
        if (bannerViewHandler.getBanner(placementId) == null) {
            return
        }

        // finishAd and the listener reset run inside runWithTimeout, and clearing the listener
        // stops a finished ad from reaching this adapter.
        bannerAds[placementId]?.let { ad ->
            runWithTimeout {
                traceCall("VungleAdapter#destroyView")
                ad.finishAd()
                ad.adListener = null
            }
        }

        bannerAds.remove(placementId)
    }

    override fun showBannerAd(placementId: String) {
        // With no cached banner response there is nothing to show, and the call returns silently.
        val cachedAdResponse = metadataRepository.getCachedAd(placementId, AdFormat.BANNER) ?: return
        traceCall("VungleAdapter#showBanner")
        getAppodealBannerView(cachedAdResponse)
    }

    private fun getAppodealBannerView(
        cacheableAdResponse: CacheableAdResponse
    ) {
        // Nothing happens until adapterConfig holds a VungleAdapterInfo, which onInitialized
        // stores before starting the SDK.
        if (adapterConfig !is VungleAdapterInfo) return

        val bannerAd = getOrCreateBannerAd(cacheableAdResponse)
        val banner = bannerViewHandler.getBanner(cacheableAdResponse.placementId)
        // When the ad has no view, the placement gets a show error instead of a layout.
        val bannerView = bannerAd.bannerView

        if (bannerView != null) {
            val bannerSize = banner?.config?.bannerSize
            val adSize = resolveBannerSize(bannerSize, cacheableAdResponse)
            // Without a configured position, the banner goes to the bottom.
            val selectedPosition = banner?.config?.bannerPosition ?: PrivonorBannerPosition.BOTTOM

            bannerView.gravity = toGravity(selectedPosition)

            // Each side of the resolved size is converted with toPx, and resolveBannerSize gets
            // the same inputs as in getOrCreateBannerAd.
            val lp =
                FrameLayout.LayoutParams(
                    adSize.width.toPx(),
                    adSize.height.toPx()
                )
            bannerView.layoutParams = lp

            // The view is stored before handleAdapterBannerView is called, so the handler can find
            // it by placement id.
            bannerViewHandler.setBannerView(cacheableAdResponse.placementId, bannerView)
            bannerViewHandler.handleAdapterBannerView(cacheableAdResponse.placementId)
        } else {
            handleShowError(
                AdError2("", "Unable to create Vungle Banner", null),
                cacheableAdResponse
            )
        }
    }

    /**
     * This is the banner counterpart of the inline full-screen listeners; its onAdEnd does
     * nothing, which matches trackClose skipping banners.
     */
    private inner class BannerAdEventListener(private val cacheableAdResponse: CacheableAdResponse) : BannerAdListener {
        override fun onAdClicked(ad: BaseAd) = trackClick(cacheableAdResponse)

        override fun onAdEnd(ad: BaseAd) {}

        override fun onAdFailedToLoad(ad: BaseAd, adError: VungleError) {
            handleLoadError(cacheableAdResponse, adError)
        }

        override fun onAdFailedToPlay(ad: BaseAd, adError: VungleError) {
            handleShowError(adError, cacheableAdResponse)
        }

        override fun onAdImpression(ad: BaseAd) = trackStart(cacheableAdResponse)

        override fun onAdLeftApplication(ad: BaseAd) {}

        override fun onAdLoaded(ad: BaseAd) {
            // The loaded banner's view goes to the placement's layout, as Meta's and Mintegral's do.
            getAppodealBannerView(cacheableAdResponse)
            // Success is reported only after the view has been handed to the view handler.
            reportAdResponse(cacheableAdResponse)
        }

        override fun onAdStart(ad: BaseAd) {}
    }
}
