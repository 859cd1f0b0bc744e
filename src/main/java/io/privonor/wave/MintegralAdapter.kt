/*
 * Bridges the Mintegral SDK into the AdController flow for interstitial, rewarded and banner ads.
 * Construction probes which optional Mintegral modules are on the classpath, and onInitialized
 * starts the SDK at most once at a time, using initializedFlag, readyFlag and shownFlag, then
 * reports the outcome to the listener. Each ad response is loaded from its bid data into a
 * per-placement handler or a new MBBannerView, and the listener objects attached there are given
 * this adapter. Through it they can reach the track, result and error methods, which update the
 * metadata cache, billing, notify and event repositories and send Sentry reports.
 */
package io.privonor.wave

import android.app.Application
import android.content.Context
import android.widget.FrameLayout
import com.mbridge.msdk.foundation.same.net.Aa
import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener
import io.privonor.wave.sdk.PrivonorAdapterListener
import io.privonor.wave.sdk.adapter.MintegralAdapterInfo
import io.privonor.wave.sdk.banner.PrivonorBannerPosition
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

internal class MintegralAdapter(
    app: Application,
    private val metadataRepository: MetadataRepository,
    private val billingRepository: PendingBillingRequests,
    internal val notifyRepository: NotifyRepository,
    internal val eventTrackingRepository: EventTracker,
    private val sentryReport: SentryReporter,
    private val bannerViewHandler: BannerViewHandler,
) : AdController<MintegralAdapterInfo>() {

    /**
     * Handlers, banner views and initAsync are all built with this Application rather than an
     * activity context.
     */
    internal val application = app

    /**
     * These three flags are written once by checkOptionalSdks during construction; onInitSuccess
     * only reads them to log which modules are absent.
     */
    internal val interstitialAvailable by lazy { AtomicBoolean(false) }
    internal val rewardAvailable by lazy { AtomicBoolean(false) }
    internal val bannerAvailable by lazy { AtomicBoolean(false) }
    private val mintegralSdk by lazy { MBridgeSDKFactory.getMBridgeSDK() }

    /**
     * One handler per privonor placementId, reused across responses for that placement.
     */
    private val interstitialHandlers by lazy { ConcurrentHashMap<String, MBBidInterstitialVideoHandler>() }
    /**
     * Keyed by the privonor placementId, like interstitialHandlers. The first response seen for a
     * placement fixes the Mintegral placement and unit ids that its handler is built with.
     */
    private val rewardHandlers by lazy { ConcurrentHashMap<String, MBBidRewardVideoHandler>() }

    init {
        // Runs in the constructor, so the availability flags are set before any onInitialized call
        // reads them.
        checkOptionalSdks()
    }

    override fun onInitialized(
        adapterInfo: AdRequestType?,
        listener: PrivonorAdapterListener?
    ) {
        super.onInitialized(adapterInfo, listener)

        // Captured before the branch, so a call that arrives once the SDK is ready skips init and
        // only completes the listener at the end.
        val isAlreadyReady = readyFlag.get()

        // Init starts only for Mintegral adapter info, after the base class has set
        // initializedFlag, while the SDK is not yet ready and no init is pending. A call made
        // while an init is still pending matches neither branch and returns without calling its
        // listener.
        if (adapterInfo is MintegralAdapterInfo && initializedFlag.get() && !isAlreadyReady && !shownFlag.get()) {
            // Marks an init as pending; both SDK callbacks set it back to false.
            shownFlag.compareAndSet(false, true)

            // The stored config supplies the appId and appKey for the configuration map that
            // initAsync receives.
            adapterConfig = adapterInfo
            val mbConfigurationMap = mintegralSdk.getMBConfigurationMap(
                adapterConfig?.appId,
                adapterConfig?.appKey
            )
            // Invoke Mintegral's private Aa.b via reflection
            try {
                val aa = Aa()
                val method: Method = aa.javaClass.getDeclaredMethod("b", String::class.java)
                method.isAccessible = true
                method.invoke(aa, "Y+H6DFttYrPQYcIBi5KwJQKQYrN=")
            } catch (e: Exception) {
                // A failure of the reflective call is logged and, once ServiceLocator is
                // initialized, reported as a warning; SDK init goes ahead either way.
                WaveLogger.logWarning("tryOptional WARNING", e)
                if (ServiceLocator.isInitialized()) {
                    ServiceLocator.errorReporter().report("TRY_OPTIONAL", e, ReportLevel.WARNING)
                } else {
                    WaveLogger.logMessage("Please make sure you call PrivonorWave.initialize(applicationContext);")
                }
            }
            // The result arrives only through these callbacks; onInitialized itself returns
            // straight after this call.
            mintegralSdk.initAsync(
                mbConfigurationMap,
                application,
                object : SDKInitStatusListener {
                    override fun onInitFail(s: String?) {
                        WaveLogger.logException(
                            "MintegralAdapter: onInitFail: Error initializing Mintegral",
                            Throwable(s.toString())
                        )
                        // A null s prints as "null" in the message but becomes an empty string in
                        // the error.message tag.
                        val privonorException = AdException("Error initializing Mintegral: $s")
                        sentryReport.sendSentryError(
                            eventName = "ERROR_INITIALIZE_ADAPTER",
                            error = privonorException,
                            adResponse = null,
                            additionalTags = mapOf(
                                "error.message" to s.orEmpty(),
                                "bidder.name" to "MINTEGRAL"
                            )
                        )

                        // Clearing both flags lets a later onInitialized call start init again.
                        shownFlag.getAndSet(false)
                        readyFlag.getAndSet(false)
                        WaveLogger.logMessage("WAVE: Adapter failed to initialize: Mintegral")
                        listener?.onComplete(privonorException)
                    }

                    override fun onInitSuccess() {
                        shownFlag.getAndSet(false)
                        // With readyFlag set, later onInitialized calls skip init and complete
                        // their listener at once.
                        readyFlag.getAndSet(true)
                        WaveLogger.logMessage("WAVE: Adapter successfully initialized: Mintegral")
                        if (!interstitialAvailable.get()) {
                            WaveLogger.logMessage("WAVE: To enable interstitial videos from Mintegral, include the dependency 'com.mbridge.msdk.oversea:newinterstitial'")
                        }
                        if (!rewardAvailable.get()) {
                            WaveLogger.logMessage("WAVE: To enable rewarded videos from Mintegral, include the dependency 'com.mbridge.msdk.oversea:reward'")
                        }
                        if (!bannerAvailable.get()) {
                            WaveLogger.logMessage("WAVE: To enable banners from Mintegral, include the dependency 'com.mbridge.msdk.oversea:mbbanner'")
                        }
                        listener?.onComplete()
                    }
                })
            // Returning here keeps the ready branch below from completing the listener a second
            // time.
            return
        }
        if (isAlreadyReady) {
            listener?.onComplete()
        }
    }

    override fun checkReady(): Boolean =
        try {
            // Only checks that the core SDK factory class can be loaded, not whether init has
            // finished.
            Class.forName("com.mbridge.msdk.out.MBridgeSDKFactory")
            true
        } catch (e: Exception) {
            WaveLogger.logWarning("tryOptional WARNING", e)
            false
        }

    override fun handleInterstitialAdResponse(
        cacheableAdResponse: CacheableAdResponse
    ) {
        // Interstitial and rewarded ads load from bidToken, while banners use bidPayload.
        val bidResponse = cacheableAdResponse.adResponse.bidResponse.bidToken
        // The handler is shared per placement, so each new response replaces the previous
        // listener, and it is set before loadFromBid so that load callbacks reach this response's
        // listener.
        getInterstitialHandler(cacheableAdResponse).setInterstitialVideoListener(
            MintegralInterstitialListener(
                this,
                cacheableAdResponse
            )
        )
        getInterstitialHandler(cacheableAdResponse).loadFromBid(bidResponse)
    }

    override fun handleRewardedAdResponse(
        cacheableAdResponse: CacheableAdResponse
    ) {
        val bidResponse = cacheableAdResponse.adResponse.bidResponse.bidToken
        getRewardHandler(cacheableAdResponse).setRewardVideoListener(
            MintegralRewardedAdListener(
                this,
                cacheableAdResponse
            )
        )
        getRewardHandler(cacheableAdResponse).loadFromBid(bidResponse)
    }

    fun trackClick(
        cacheableAdResponse: CacheableAdResponse
    ) {
        // A click only sends the CLICKTRACKING event; the cache and notify state are left
        // unchanged.
        eventTrackingRepository.track(
            TrackingEvent("CLICKTRACKING"),
            cacheableAdResponse.adResponse
        )
    }

    fun trackClose(
        cacheableAdResponse: CacheableAdResponse
    ) {
        // The cache entry for this exact request id is cleared before the notify repository is
        // told about the response.
        metadataRepository.clearAdCache(
            cacheableAdResponse.placementId,
            cacheableAdResponse.adResponse.placement.format,
            cacheableAdResponse.requestId
        )
        notifyRepository.notifyAdResponse(cacheableAdResponse.adResponse)

        // Banners skip the CLOSE event; the other two formats send it.
        if (cacheableAdResponse.adResponse.placement.format != AdFormat.BANNER) {
            eventTrackingRepository.track(
                TrackingEvent("CLOSE"),
                cacheableAdResponse.adResponse
            )
        }
    }

    fun trackStart(
        cacheableAdResponse: CacheableAdResponse
    ) {
        // Records the ad status first, then fires the billing URL, dispatches the response and
        // sends START, in that order.
        metadataRepository.setAdStatus(
            cacheableAdResponse.placementId,
            cacheableAdResponse.requestId,
            cacheableAdResponse.adResponse.placement.format
        )
        billingRepository.sendBurl(
            adResponse = cacheableAdResponse.adResponse
        )
        notifyRepository.dispatchAdResponse(
            adResponse = cacheableAdResponse.adResponse
        )
        eventTrackingRepository.track(
            TrackingEvent("START"),
            cacheableAdResponse.adResponse
        )
    }

    fun handleAdResult(
        cacheableAdResponse: CacheableAdResponse
    ) {
        when (cacheableAdResponse.adResponse.placement.format) {
            AdFormat.VIDEO_INTERSTITIAL, AdFormat.VIDEO_REWARDED -> {
                notifySuccess(cacheableAdResponse)
            }
            AdFormat.BANNER -> {
                // The banner view is handed to bannerViewHandler before success is reported, so it
                // is in place when listeners hear of the load.
                bannerViewHandler.handleAdapterBannerView(cacheableAdResponse.placementId)
                notifySuccess(cacheableAdResponse)
            }
        }
    }

    fun getInterstitialHandler(l: CacheableAdResponse): MBBidInterstitialVideoHandler {
        // Builds the handler only if none is stored for this placementId; a response without a
        // mintegral section gives null Mintegral ids.
        return interstitialHandlers.getOrPut(l.placementId, defaultValue = {
            MBBidInterstitialVideoHandler(
                application,
                l.adResponse.mintegral?.placementId,
                l.adResponse.mintegral?.unitId
            )
        })
    }

    fun getRewardHandler(l: CacheableAdResponse): MBBidRewardVideoHandler {
        return rewardHandlers.getOrPut(l.placementId, defaultValue = {
            MBBidRewardVideoHandler(
                application,
                l.adResponse.mintegral?.placementId,
                l.adResponse.mintegral?.unitId
            )
        })
    }

    override fun showRewardedAd(context: Context, placementId: String) {
        // Does nothing when no cached rewarded ad exists or the bid is not ready, and in that case
        // no error is reported.
        metadataRepository.getCachedAd(placementId, AdFormat.VIDEO_REWARDED)?.let {
            if (getRewardHandler(it).isBidReady) {
                getRewardHandler(it).showFromBid()
            }
        }
    }

    override fun handleBannerAdResponse(cacheableAdResponse: CacheableAdResponse) {
        // Any view still held for this placement is released under a timeout before a new view
        // replaces it.
        val banner = bannerViewHandler.getBanner(placementId = cacheableAdResponse.placementId)
        if (banner?.view != null) {
            runWithTimeout(task = ReleaseBannerViewTask(banner))
        }
        val bannerView = MBBannerView(application)
        // The !! throws a NullPointerException for a response without a mintegral section, before
        // any new view is stored.
        val mintegral = cacheableAdResponse.adResponse.mintegral!!
        bannerViewHandler.setBannerView(
            placementId = cacheableAdResponse.placementId,
            bannerView = bannerView
        )

        // The possibly null configured size is resolved together with the response into the size
        // used below.
        val bannerSize = banner?.config?.bannerSize.resolveBannerSize(cacheableAdResponse)

        // Falls back to the bottom position when the placement has no config.
        val bannerPosition = banner?.config?.bannerPosition ?: PrivonorBannerPosition.BOTTOM
        // Width and height are in dp and become pixel sizes for the FrameLayout params.
        val widthPx = bannerSize.width.toFloat().dpToPx()
        val heightPx = bannerSize.height.toFloat().dpToPx()
        val layoutParams = FrameLayout.LayoutParams(widthPx, heightPx).apply {
            gravity = bannerPosition.toGravity()
        }

        bannerView.layoutParams = layoutParams
        // Mintegral banner type code for each PrivonorBannerSize
        val bannerSizeType = when (bannerSize.ordinal) {
            0 -> 4
            1 -> 2
            2 -> 3
            else -> throw NoWhenBranchMatchedException()
        }
        bannerView.init(
            BannerSize(
                bannerSizeType,
                bannerSize.width,
                bannerSize.height
            ),
            mintegral.placementId,
            mintegral.unitId
        )
        // The close button is hidden, and the refresh time is set to 0 before the listener is
        // attached and loading starts.
        bannerView.setAllowShowCloseBtn(false)
        bannerView.setRefreshTime(0)
        bannerView.setBannerAdListener(MintegralBannerListener(this, cacheableAdResponse))
        // The banner loads from bidPayload, unlike the video formats, which use bidToken.
        bannerView.loadFromBid(cacheableAdResponse.adResponse.bidResponse.bidPayload)
    }

    override fun hideBannerAd(placementId: String) {
        val banner = bannerViewHandler.getBanner(placementId = placementId)
        (banner?.view as? MBBannerView)?.release()
    }

    override fun canShowAd(cacheableAdResponse: CacheableAdResponse): Boolean {
        // The base class check is applied first, and the format check runs only when it passes.
        val canShowAd = canShowAd()
        if (canShowAd) {
            // This when is an expression with no else branch, so these three cases cover every
            // AdFormat value.
            val isAdReady = when (cacheableAdResponse.adResponse.placement.format) {
                AdFormat.VIDEO_INTERSTITIAL -> getInterstitialHandler(cacheableAdResponse).isBidReady
                AdFormat.VIDEO_REWARDED -> getRewardHandler(cacheableAdResponse).isBidReady
                // A banner counts as ready whenever the base check passes.
                AdFormat.BANNER -> true
            }
            if (isAdReady) {
                return true
            }
        }
        return false
    }

    override fun showInterstitialAd(context: Context, placementId: String) {
        metadataRepository.getCachedAd(placementId, AdFormat.VIDEO_INTERSTITIAL)?.let {
            if (getInterstitialHandler(it).isBidReady) {
                getInterstitialHandler(it).showFromBid()
            }
        }
    }

    /**
     * Unlike reportShowError, a load error only reports to Sentry and notifies failure; it leaves
     * the ad cache and the notify repository unchanged.
     */
    fun handleLoadError(
        cacheableAdResponse: CacheableAdResponse,
        privonorException: AdException,
        additionalTag: Map<String, String>,
    ) {
        sentryReport.sendSentryError(
            eventName = "ERROR_HANDLE_LOAD_BY_ADAPTER",
            error = privonorException,
            adResponse = cacheableAdResponse.adResponse,
            additionalTag
        )

        notifyFailure(
            cache = cacheableAdResponse,
            exception = privonorException
        )
    }

    fun handleShowError(
        s: String?,
        cacheableAdResponse: CacheableAdResponse
    ) {
        // A null s shows up as "null" in the message.
        val privonorException = AdException("Mintegral Show Ad Error: $s")
        WaveLogger.logError("MintegralAdapter#handleAdShowFail: error : $s")
        reportShowError(privonorException, cacheableAdResponse)
    }

    fun reportShowError(privonorException: AdException, l: CacheableAdResponse) {
        // Reports to Sentry first, then notifies failure, passes the exception to the notify
        // repository and clears the cached ad last.
        sentryReport.sendSentryError(
            eventName = "ERROR_SHOW_AD_BY_ADAPTER",
            error = privonorException,
            adResponse = l.adResponse,
            additionalTags = AdErrorDetails(
                "",
                privonorException.message,
                privonorException
            ).toMap()
        )
        notifyFailure(l, privonorException)
        notifyRepository.reportException(
            privonorException,
            l.adResponse.placement.format,
            l.placementId
        )
        metadataRepository.clearAdCache(l.placementId, l.adResponse.placement.format, l.requestId)
    }

    /**
     * A placement counts as ready only while its banner view is attached.
     */
    override fun isPlacementReady(placementId: String): Boolean =
        bannerViewHandler.isAttached(placementId)

    // Detects which optional Mintegral modules are on the classpath
    private fun checkOptionalSdks() {
        // Each module is probed on its own, so a missing module clears only its own flag. Because
        // ServiceLocator may not be set up yet during construction, the warning falls back to a
        // log message.
        interstitialAvailable.set(
            try {
                Class.forName("com.mbridge.msdk.newinterstitial.BuildConfig")
                true
            } catch (e: Exception) {
                WaveLogger.logWarning("tryOptional WARNING", e)
                if (ServiceLocator.isInitialized()) {
                    ServiceLocator.errorReporter().report("TRY_OPTIONAL", e, ReportLevel.WARNING)
                } else {
                    WaveLogger.logMessage("Please make sure you call PrivonorWave.initialize(applicationContext);")
                }
                false
            }
        )
        rewardAvailable.set(
            try {
                Class.forName("com.mbridge.msdk.reward.BuildConfig")
                true
            } catch (e: Exception) {
                WaveLogger.logWarning("tryOptional WARNING", e)
                if (ServiceLocator.isInitialized()) {
                    ServiceLocator.errorReporter().report("TRY_OPTIONAL", e, ReportLevel.WARNING)
                } else {
                    WaveLogger.logMessage("Please make sure you call PrivonorWave.initialize(applicationContext);")
                }
                false
            }
        )
        bannerAvailable.set(
            try {
                Class.forName("com.mbridge.msdk.banner.BuildConfig")
                true
            } catch (e: Exception) {
                WaveLogger.logWarning("tryOptional WARNING", e)
                if (ServiceLocator.isInitialized()) {
                    ServiceLocator.errorReporter().report("TRY_OPTIONAL", e, ReportLevel.WARNING)
                } else {
                    WaveLogger.logMessage("Please make sure you call PrivonorWave.initialize(applicationContext);")
                }
                false
            }
        )
    }
}
