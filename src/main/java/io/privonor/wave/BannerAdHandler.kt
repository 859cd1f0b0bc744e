/*
 * Drives banner ads per placement, from the load through display and timed refresh to pause,
 * resume and destroy. A load takes a valid cached ad, a stored next ad or a fresh request, and
 * hands it to prepareBannerAd, whose adapter callbacks run on background threads. After an ad is
 * shown, triggerRefreshIfActive arms a RefreshTimer and preloads the next ad into metadata
 * storage, and refreshBanner later shows that ad. Three per-placement flag maps guard against
 * repeated loads, show requests made during a load, and overlapping preloads. Activity lifecycle
 * callbacks pause and resume the refresh timers and track PAUSE and RESUME events.
 */
package io.privonor.wave

import android.app.Activity
import android.text.format.DateUtils
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import io.privonor.wave.domain.PrivonorResults
import io.privonor.wave.sdk.PrivonorBannerConfig
import io.privonor.wave.sdk.banner.PrivonorBannerAdListener
import java.util.concurrent.ConcurrentHashMap

/**
 * Registers itself for activity lifecycle callbacks on construction, so lifecycle events can reach
 * it from then on.
 */
internal class BannerAdHandler(
    private val adRepository: AdRepository,
    val metadataRepository: MetadataRepository,
    val notifyRepository: NotifyRepository,
    val adapterFactory: AdapterRegistry,
    private val sentryReport: SentryReporter,
    val bannerViewHandler: BannerViewHandler,
    private val eventTrackingRepository: EventTracker,
    private val adStateNotifier: AdShowNotifier,
    activityHandler: ActivityLifecycleHandler
) : ActivityLifecycleListener {

    /**
     * True while a load for the placement is running; loadAdAsync uses it to drop repeated loads.
     */
    private val loadingStates = ConcurrentHashMap<String, Boolean>()
    /**
     * Set when showBanner is called during a load; the error paths of loadAdAsync clear it.
     */
    private val showingStates = ConcurrentHashMap<String, Boolean>()
    /**
     * True while a preload request for the placement is running, so at most one preload per
     * placement starts at a time.
     */
    private val preloadingStates = ConcurrentHashMap<String, Boolean>()

    init {
        activityHandler.addCallback(this)
    }

    override fun onActivityCreated(activity: Activity) = Unit

    /**
     * Marking the placement as loaded makes isBannerActive return false, so pending refreshes and
     * preloads stop scheduling themselves.
     */
    fun hideBanner(placementId: String) {
        bannerViewHandler.setLoaded(placementId, true)
        bannerViewHandler.getBanners()[placementId]?.cancelRefresh()
    }

    @AnyThread
    fun triggerRefreshIfActive(placementId: String) {
        PrivonorLogger.info("BannerAdHandler#triggerRefreshIfActive: called.")
        // Neither the timer nor the preload runs unless the banner is visible and not marked
        // loaded.
        if (!isBannerActive(placementId)) {
            return
        }
        PrivonorLogger.info("BannerAdHandler#triggerRefreshIfActive: Refresh is active. Scheduling...")
        bannerViewHandler.getBanner(placementId)?.let { bannerHolder ->
            val shouldCancelRefresh = bannerHolder.refreshTimer?.isTriggered ?: true
            // True when the holder has no timer yet or its timer has already fired; in that case a
            // timer is armed with a fresh listener.
            if (shouldCancelRefresh) {
                val refreshInterval = bannerHolder.refreshInterval
                val refreshTimerListener = RefreshTimer.Listener { id ->
                    if (!isBannerActive(id)) {
                        PrivonorLogger.info(
                            "BannerAdHandler#triggerRefreshIfActive: Banner is not active anymore refresh will not be " +
                                    "scheduled"
                        )
                        return@Listener
                    }
                    runInBackground {
                        refreshBanner(id)
                    }
                }
                // An existing timer is reused with the new listener; otherwise one is built with
                // the interval in milliseconds (refreshInterval 30 gives 30 * 1000 = 30000 ms) and
                // saved on the holder so later calls reuse it.
                val refreshTimer = bannerHolder.refreshTimer?.also { it.callback = refreshTimerListener }
                    ?: RefreshTimer(
                        bannerHolder.placementId,
                        refreshInterval * DateUtils.SECOND_IN_MILLIS,
                        refreshTimerListener
                    ).also { bannerHolder.refreshTimer = it }
                refreshTimer.start()
            }
            // A timer that has not fired yet is simply started again, with its current listener
            // kept.
            if (!shouldCancelRefresh) {
                bannerHolder.refreshTimer?.start()
            }
        }
        runInBackground {
            if (isBannerActive(placementId)) {
                // ConcurrentHashMap.put is atomic and returns the previous value, so when two
                // calls race only the one that sees null or false goes on to preload.
                if (preloadingStates.put(placementId, true) == true) {
                    PrivonorLogger.info("BannerAdHandler#preloadNextAdIfActive: $placementId is already preloading")
                    return@runInBackground
                }
                PrivonorLogger.info("BannerAdHandler#preloadNextAdIfActive: $placementId")
                runInBackground {
                    try {
                        PrivonorLogger.info("BannerAdHandler#preloadNextAdIfActive: Preloading $placementId")
                        // The preload asks for the placement's registered size, or else the default one.
                        val bannerConfig = bannerViewHandler.getBanner(placementId)?.config ?: PrivonorBannerConfig()
                        val adData = adRepository.requestAd(placementId, AdFormat.BANNER, bannerConfig)
                        val cacheableAdResponse =
                            CacheableAdResponse(placementId, adData.requestId, adData, System.currentTimeMillis())
                        // The result is not shown here: it is kept as the next ad, which the
                        // refresh shows when the timer runs out.
                        prepareBannerAd(
                            cacheableAdResponse,
                            { metadataRepository.cacheNextAd(it) },
                            { _ -> Unit }
                        )
                    } finally {
                        // Runs even when requestAd throws, so a failed preload does not block
                        // later ones; it runs once the request returns and prepareBannerAd starts,
                        // without waiting for the adapter to finish.
                        preloadingStates[placementId] = false
                    }
                }
            }
        }
    }

    /**
     * For each visible banner of the resumed activity, tracks RESUME against the cached ad, if one
     * exists, then either resumes or restarts the refresh.
     */
    override fun onActivityResumed(activity: Activity) {
        bannerViewHandler.getBannersForActivity(activity).forEach { bannerHolder ->
            if (bannerHolder.isVisible()) {
                TrackingEvent("RESUME").let { e ->
                    val placementId = bannerHolder.placementId
                    runInBackground {
                        metadataRepository.getCachedAd(placementId, AdFormat.BANNER)?.let {
                            eventTrackingRepository.track(e, it.adResponse)
                        }
                    }
                }
                // Elapsed time since onActivityPaused stored pausedAt; for example, a 20-minute
                // pause gives 1,200,000 ms, which is over the 900,000 ms limit, so the banner is
                // refreshed.
                val timeWhenPaused = System.currentTimeMillis() - bannerHolder.pausedAt
                if (!bannerHolder.isPaused) {
                    // After a long pause the banner is refreshed instead of resuming its timer
                    if (timeWhenPaused > 15 * DateUtils.MINUTE_IN_MILLIS) {
                        bannerHolder.cancelRefresh()
                        runInBackground {
                            refreshBanner(bannerHolder.placementId)
                        }
                    } else {
                        bannerHolder.refreshTimer?.start()
                    }
                }
            }
        }
    }

    /**
     * Mirror of onActivityResumed: tracks PAUSE and freezes the timer of each visible banner.
     */
    override fun onActivityPaused(activity: Activity) {
        bannerViewHandler.getBannersForActivity(activity).forEach { bannerHolder ->
            if (bannerHolder.isVisible()) {
                TrackingEvent("PAUSE").let { e ->
                    val placementId = bannerHolder.placementId
                    runInBackground {
                        metadataRepository.getCachedAd(placementId, AdFormat.BANNER)?.let {
                            eventTrackingRepository.track(e, it.adResponse)
                        }
                    }
                }
                if (!bannerHolder.isPaused && bannerHolder.view != null) {
                    PrivonorLogger.info("BannerAdHandler#onPause: BannerHolders exist and stopping timer for ${bannerHolder.placementId}")
                    // Locks on the timer so the isTriggered check and the saving of elapsedTime
                    // happen under the same lock as any other code that synchronizes on it.
                    bannerHolder.refreshTimer?.let { timer ->
                        synchronized(timer) {
                            // Keep the elapsed time so the timer can continue where it stopped
                            if (!timer.isTriggered) {
                                timer.elapsedTime = System.currentTimeMillis() - timer.startTime
                                // Removes the queued tick message and runnable so the timer cannot
                                // fire while the activity is paused.
                                timer.removeMessages(0)
                                timer.removeCallbacks(timer.tickRunnable)
                            }
                        }
                    }
                    // Read by onActivityResumed to decide between resuming the timer and
                    // refreshing the banner.
                    bannerHolder.pausedAt = System.currentTimeMillis()
                }
            }
        }
    }

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    /**
     * Returns false for an unknown placement, a hidden holder, or a placement marked as loaded.
     */
    fun isBannerActive(placementId: String): Boolean {
        val banner = bannerViewHandler.getBanners()[placementId]
        val isBannerPresent = banner?.isVisible() ?: false
        return isBannerPresent && !bannerViewHandler.isLoaded(placementId)
    }

    /**
     * Destroys every banner registered for the activity, so no holder outlives it.
     */
    override fun onActivityDestroyed(activity: Activity) {
        bannerViewHandler.getBannersForActivity(activity).forEach { holder ->
            bannerViewHandler.destroyBanner(holder.placementId)
        }
    }

    /**
     * Needs a prior loadAdAsync that registered the banner with an activity.
     */
    fun showBanner(placementId: String) {
        if (!bannerViewHandler.hasActivity(placementId)) {
            PrivonorLogger.logMessage("You need to load banner first")
            return
        }
        // During a load, the request is only recorded and nothing is shown here.
        if (loadingStates[placementId] == true) {
            showingStates[placementId] = true
            return
        }
        runInBackground {
            // An active banner is already cycling through ads, so no cached ad is taken.
            if (isBannerActive(placementId)) {
                PrivonorLogger.logMessage("Banner is actively showing new ads")
            } else {
                val payload = takeCachedAd(placementId)
                if (payload != null) {
                    showBannerAd(payload)
                } else {
                    val exception = AdException("No valid ad was available.")
                    notifyRepository.notifyError(exception, AdFormat.BANNER, placementId)
                }
            }
        }
    }

    /**
     * Synchronized so the loading flag check and the banner registration happen as one step per
     * handler instance.
     */
    @Synchronized
    fun loadAdAsync(
        activity: Activity,
        placementId: String,
        bannerConfig: PrivonorBannerConfig,
        listener: PrivonorBannerAdListener?
    ) {
        try {
            // Thrown into the outer catch, which reports the error and clears both flags.
            if (placementId.isBlank()) {
                throw AdException("Banner Placement Id is missing", code = "MISSING_PLACEMENT_ID")
            }
            // A second load for a placement that is still loading returns without doing anything.
            if (loadingStates.put(placementId, true) == true) {
                return
            }
            bannerViewHandler.registerBanner(activity, placementId, bannerConfig, null)
            runInBackground {
                try {
                    // An already active banner keeps refreshing itself; only the listener is
                    // stored, and the loading flag is cleared.
                    if (isBannerActive(placementId)) {
                        PrivonorLogger.logMessage("Banner load is scheduled")
                        listener?.let {
                            notifyRepository.getListeners()[placementId] = it
                        }
                        loadingStates[placementId] = false
                        return@runInBackground
                    }
                    val cacheableAdResponse = takeCachedAd(placementId)
                    if (cacheableAdResponse != null) {
                        val adapter =
                            adapterFactory.getAdvancedBiddingAdapter(adapterTypeOf(cacheableAdResponse.adResponse))
                        // An adapter that already has the placement ready needs no new load, so
                        // success is reported right away on the main thread.
                        if (!adapter.isPlacementReady(cacheableAdResponse.placementId)) {
                            prepareBannerAd(
                                cacheableAdResponse,
                                BannerLoadCallback2(this, listener),
                                BannerLoadFailureCallback(this, placementId, cacheableAdResponse, listener)
                            )
                        } else {
                            loadingStates[placementId] = false
                            runOnMainThread {
                                notifyRepository.notifyLoaded(placementId, AdFormat.BANNER, listener)
                            }
                        }
                    } else {
                        // Without a valid cached ad, a stored next ad is used in preference to a
                        // new network request.
                        listener?.let { notifyRepository.getListeners()[placementId] = it }
                        bannerViewHandler.setLoaded(placementId, false)
                        val nextAd = getStoredNextAd(placementId)
                        if (nextAd != null) {
                            PrivonorLogger.info(
                                "BannerAdHandler#loadAdAsync: there is already next ad stored. " +
                                        "No new request will be made."
                            )
                            // Cleared before it is prepared, so the same stored ad is not used
                            // again by a later load or refresh.
                            metadataRepository.clearNextAd(placementId, AdFormat.BANNER)
                            prepareBannerAd(
                                nextAd,
                                BannerLoadCallback2(this, listener),
                                BannerLoadFailureCallback(this, placementId, nextAd, listener)
                            )
                            return@runInBackground
                        }
                        adRepository.requestAd(
                            placementId,
                            AdFormat.BANNER,
                            bannerConfig
                        ).let { adResponse ->
                            val requestedAd = CacheableAdResponse(
                                placementId,
                                adResponse.requestId,
                                adResponse,
                                System.currentTimeMillis()
                            )
                            prepareBannerAd(
                                requestedAd,
                                BannerLoadCallback2(this, listener),
                                BannerLoadFailureCallback(this, placementId, requestedAd, listener)
                            )
                        }
                    }
                } catch (e: Exception) {
                    // Catches failures thrown while choosing or requesting the ad, such as
                    // requestAd throwing, and clears both flags so a new load can start.
                    handleLoadError(placementId, e = e, listener = listener)
                    loadingStates[placementId] = false
                    showingStates[placementId] = false
                }
            }
        } catch (e: Exception) {
            runInBackground {
                handleLoadError(
                    placementId = placementId,
                    e = e,
                    listener = listener
                )
            }
            loadingStates[placementId] = false
            showingStates[placementId] = false
        }
    }

    fun handleLoadError(
        placementId: String,
        ad: CacheableAdResponse? = null,
        e: Exception,
        listener: PrivonorBannerAdListener? = null
    ) {
        // Internal gRPC errors are still passed to the listener but are not sent to Sentry.
        if (!e.isInternalGrpcError()) {
            // Falls back to "UNABLE_TO_LOAD_AD" when the exception is not an AdException or its
            // code is null.
            val code = if (e is AdException) e.code else "UNABLE_TO_LOAD_AD"
            sentryReport.sendSentryError(
                code ?: "UNABLE_TO_LOAD_AD",
                e,
                null,
                mapOf("placement.id" to placementId, "placement.type" to "BANNER")
            )
        }
        runOnMainThread {
            notifyRepository.notifyError(e, AdFormat.BANNER, placementId, listener)
        }
    }

    @WorkerThread
    private fun takeCachedAd(placementId: String): CacheableAdResponse? {
        // An ad is valid only if canRetry accepts it and its adapter can show it; an invalid ad is
        // removed from the cache by requestId and null is returned, while a valid ad is returned
        // and stays in the cache.
        metadataRepository.getCachedAd(placementId, AdFormat.BANNER).let { adData ->
            return if (adData != null) {
                val isValidAd = adRepository.canRetry(adData) &&
                        adapterFactory.getAdvancedBiddingAdapter(adapterTypeOf(adData.adResponse))
                            .canShowAd(adData)
                if (!isValidAd) {
                    metadataRepository.removeCachedAd(adData.placementId, AdFormat.BANNER, adData.requestId)
                }
                adData.takeIf { isValidAd }
            } else null
        }
    }

    @WorkerThread
    private fun showBannerAd(adData: CacheableAdResponse) {
        PrivonorLogger.info("BannerAdHandler#showBannerAdAndTriggerRefresh: displaying Ad ${adData.placementId} auction: ${adData.adResponse.bidResponse.auctionId}")
        // The show notification runs on a worker thread, separate from the main-thread display
        // step that follows.
        runOnWorker {
            adStateNotifier.notifyAdShow(adData)
        }
        // The banner shows, then its refresh is scheduled (ReloadBannerAction).
        runOnMainThread(ClearPlacementAction(this, adData))
    }

    @WorkerThread
    private fun refreshBanner(placementId: String) {
        // A refresh that fires after the banner was hidden does nothing and does not re-arm the
        // timer.
        if (!isBannerActive(placementId)) {
            return
        }
        PrivonorLogger.info("BannerAdHandler#refreshBanner: $placementId")
        val nextAd = getStoredNextAd(placementId)
        if (nextAd != null) {
            val currentAd = metadataRepository.getCachedAd(placementId, AdFormat.BANNER)
            // Before it is replaced, the current ad gets a COMPLETE event, but only while its view
            // is visible.
            if (currentAd != null) {
                val bannerHolder = bannerViewHandler.getBanners()[placementId]
                val isBannerVisible = bannerHolder?.isVisible() ?: false
                if (isBannerVisible) {
                    PrivonorLogger.info("BannerAdHandler#refreshBanner: trigger on complete for $placementId auction: ${currentAd.adResponse.bidResponse.auctionId}")
                    eventTrackingRepository.track(TrackingEvent("COMPLETE"), currentAd.adResponse)
                }
                if (!isBannerVisible) {
                    PrivonorLogger.warning("BannerAdHandler#refreshBanner: COMPLETE Event can't be triggered as the view is  not Visible")
                }
            }

            PrivonorLogger.info("BannerAdHandler#refreshBanner: caching nextAd and showing it for $placementId auction: ${nextAd.adResponse.bidResponse.auctionId}")
            // Cleared before preparing, so a failing next ad cannot be picked again.
            metadataRepository.clearNextAd(placementId, AdFormat.BANNER)
            prepareBannerAd(
                nextAd,
                {
                    // The next ad becomes the cached current ad before it is shown, so later
                    // PAUSE, RESUME and COMPLETE events are tracked against it.
                    metadataRepository.cacheAd(it)
                    showBannerAd(it)
                },
                { e ->
                    handleLoadError(placementId, e = e)
                    // On failure the timer is re-armed, so the banner keeps its current ad and
                    // tries again on the next interval.
                    triggerRefreshIfActive(placementId)
                }
            )
        } else {
            PrivonorLogger.debug("BannerAdHandler#refreshBanner No preloaded ad available.")
            // With nothing preloaded, this re-arms the timer and starts a preload for the next
            // round.
            triggerRefreshIfActive(placementId)
        }
    }

    /**
     * Both callbacks always run on a background thread, including for exceptions thrown while
     * starting.
     */
    private fun prepareBannerAd(
        b: CacheableAdResponse,
        d: (CacheableAdResponse) -> Unit,
        c: (Exception) -> Unit
    ) {
        PrivonorLogger.info("BannerAdHandler#prepareBannerAdToBeShown: ${b.placementId} requestId: ${b.requestId}")
        try {
            logReceivedAd(b.adResponse)
            // The ad's refresh rate replaces the holder's refreshInterval; a timer created after
            // this by triggerRefreshIfActive uses it.
            b.adResponse.refreshRate?.toLong()?.let { refreshRate ->
                bannerViewHandler.getBanners()[b.placementId]?.refreshInterval = refreshRate
            }
            val adapter =
                adapterFactory.getAdvancedBiddingAdapter(
                    adapterTypeOf(b.adResponse)
                )
            // Whichever result the adapter reports is passed to the matching callback on a
            // background thread, not on the adapter's callback thread.
            adapter.loadAd(b) { _, success ->
                when (success) {
                    is PrivonorResults.Fail -> {
                        runInBackground {
                            c(success.exception)
                        }
                    }

                    is PrivonorResults.Success -> {
                        runInBackground {
                            d(success.result)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Failures thrown before the adapter answers, such as in logging or adapter lookup,
            // also reach the failure callback.
            runInBackground {
                c(e)
            }
        }
    }

    /**
     * Logs the request, placement, session, auction, campaign and creative ids, and the bidder id.
     */
    private fun logReceivedAd(y: AdResponse) {
        PrivonorLogger.logMessage(
            "\nReceived ad: \nRequestID = ${y.requestId}, \nPlacementID = ${y.placement.id}, " +
                    "\nSessionID = ${metadataRepository.getSessionInfo().id}, " +
                    "\nAuctionID = ${y.bidResponse.auctionId}, \nCampaignID = ${y.bidResponse.campaignId}, " +
                    "\nCreativeID = ${y.bidResponse.creativeId}\n"
        )
        PrivonorLogger.info("\nBidder: ${y.bidResponse.bidder.id}\n")
    }

    private fun getStoredNextAd(placementId: String): CacheableAdResponse? {
        // The key joins its parts with underscores: placement "home" gives "home_BANNER_NEXT_AD".
        val nextAdKey = listOf(placementId, "BANNER", "NEXT_AD").joinToString("_")
        val storedAd = try {
            metadataRepository.sharedPref.get().getString(nextAdKey, null)?.let {
                CacheableAdResponse.parseJson(it)
            }
        } catch (e: Exception) {
            PrivonorLogger.warning("tryOptional WARNING", e)
            if (SdkComponents.isInitialized()) {
                SdkComponents.getErrorReporter().report("TRY_OPTIONAL", e, Severity.WARNING)
            } else {
                PrivonorLogger.logMessage("Please make sure you call PrivonorWave.initialize(applicationContext);")
            }
            null
        }
        // A stored ad that canRetry rejects is cleared from storage, and null is returned.
        return storedAd?.takeIf { cachedAdResponse ->
            val isValid = adRepository.canRetry(cachedAdResponse)
            if (!isValid) {
                metadataRepository.clearNextAd(cachedAdResponse.placementId, AdFormat.BANNER)
            }
            isValid
        }
    }

    /**
     * Returns the live map, not a copy, so writes by the caller change the flags this handler
     * checks.
     */
    fun getLoadingStates(): ConcurrentHashMap<String, Boolean> {
        return loadingStates
    }

    fun getShowingStates(): ConcurrentHashMap<String, Boolean> {
        return showingStates
    }
}
