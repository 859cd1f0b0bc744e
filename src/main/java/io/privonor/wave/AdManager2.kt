/*
 * Coordinates loading and showing of full-screen ads per placement. loadAd keeps one AdEntry per
 * placement id in holders and uses its consumed flag so that one request runs while later callers
 * only add listeners. On a worker it then checks the cache, requests an ad, checks its format and
 * provider parameters, and hands it to the adapter chosen by getAdProvider. showAd and
 * showAdAfterConsent store the show listener in notifyRepository and show only when
 * hasValidCachedAd accepts the cached ad; that check also clears stale cache entries.
 */
package io.privonor.wave

import android.content.Context
import io.privonor.wave.domain.PrivonorResults
import io.privonor.wave.domain.PrivonorResults.Fail
import io.privonor.wave.domain.PrivonorResults.Success
import io.privonor.wave.sdk.PrivonorAdListener
import io.privonor.wave.sdk.PrivonorAdShowListener
import io.privonor.wave.sdk.PrivonorCMPListener
import io.privonor.wave.sdk.PrivonorLoadAdObserver
import io.privonor.wave.sdk.PrivonorRewardedAdShowListener
import java.util.concurrent.ConcurrentHashMap

class AdManager2(
    context: Context,
    val adRepository: AdRepository,
    val metadataRepository: MetadataRepository,
    val notifyRepository: NotifyRepository,
    val adapterFactory: AdapterRegistry,
    val sentryReport: SentryReporter,
    val billingRepository: PendingBillingRequests,
    val tcfRepository: ConsentManager,
    val adStateNotifier: AdShowNotifier
) {
    /**
     * Keyed by placement id; it is created lazily and handed out as is through holdersOf, so
     * outside callers work on this same map.
     */
    private val holders by lazy { ConcurrentHashMap<String, AdEntry>() }

    fun holdersOf(): ConcurrentHashMap<String, AdEntry> = holders

    fun showAd(
        context: Context,
        placementId: String,
        listener: PrivonorAdShowListener?,
        placementType: AdFormat
    ): Boolean {
        // The listener is stored before the network and cache checks, so the error reports below
        // can reach it through notifyRepository; BANNER returns early and stores nothing.
        when (placementType) {
            AdFormat.VIDEO_INTERSTITIAL -> {
                notifyRepository.adShowListener = listener
            }

            AdFormat.VIDEO_REWARDED -> {
                // The cast throws ClassCastException when a rewarded show gets a listener of
                // another type; null passes the cast.
                notifyRepository.rewardedAdShowListener = listener as PrivonorRewardedAdShowListener?
            }

            AdFormat.BANNER -> {
                listener?.onError(
                    AdException("Please call PrivonorWave.showBannerAd method to show banner")
                )
                return false
            }
        }

        if (!NetworkChecker.isNetworkAvailable(context)) {
            notifyRepository.reportException(
                AdException("No Internet Connection"),
                placementType,
                placementId
            ) {
                // Passed to reportException as a callback that drops the listener stored above.
                notifyRepository.clearListener(placementType, placementId)
            }
            return false
        }

        // hasValidCachedAd may clear the cache entry and fire onAdExpired as side effects, so a
        // false here can also mean a stale ad was just removed.
        if (hasValidCachedAd(placementId, placementType)) {
            val cacheableAdResponse = metadataRepository.getCachedAd(placementId, placementType)
            runOnWorker(CachedAdAction(cacheableAdResponse, this))

            // The cache is read again after the check; if that read or its adResponse is null, the
            // UNSUPPORTED adapter is asked to show.
            val adProvider =
                cacheableAdResponse?.adResponse?.let {
                    val adProvider = getAdProvider(it)
                    adProvider
                } ?: AdProvider.UNSUPPORTED

            adapterFactory.getAdvancedBiddingAdapter(adProvider).showAd(
                context,
                placementId,
                placementType
            )
            return true
        }

        notifyRepository.reportException(
            AdException("Ad is not available"),
            placementType,
            placementId
        ) {
            notifyRepository.clearListener(placementType, placementId)
        }

        return false
    }

    @Throws(AdException::class)
    fun loadAd(placementId: String, placementType: AdFormat, listener: PrivonorAdListener?) {
        if (placementId.isBlank()) {
            val exception = AdException("Placement Id is missing")
            sentryReport.report(
                "MISSING_PLACEMENT_ID",
                exception,
                adResponse = null,
                extras = mapOf("placement.type" to placementType.name)
            )
            listener?.onError(exception)
            return
        }

        // One entry per placement id; the type from the first call is kept even if a later call
        // passes a different one.
        val entry =
            holders.getOrPut(placementId) {
                AdEntry(placementId, placementType)
            }

        if (listener != null) {
            val isAdded = entry.listeners.add(listener)
            PrivonorLogger.logMessage("PrivonorFullAdHolder#addListenerIfAbsent: added? : $isAdded")
        }

        // Only the caller that flips consumed from false to true starts a request; while it stays
        // true, later calls have only added their listener and return here.
        if (!entry.consumed.compareAndSet(false, true)) {
            PrivonorLogger.logMessage("AdHandler#loadAd: is currently Loading")
            return
        }

        postToWorker {
            // This handler observes every outcome of the request: the cache hit, each validation
            // failure, the adapter result and any exception.
            val handler = AdHandler(this)

            postToWorker(BillingRefreshTask(this))

            // A cached ad that is still valid is reported as Success without a new network
            // request.
            if (hasValidCachedAd(placementId, placementType)) {
                notifyLoadResult(Success(placementId), handler)
                return@postToWorker
            }

            try {
                val adResponse = adRepository.requestAd(
                    placementId,
                    placementType,
                    null
                )
                val cacheableAdResponse = CacheableAdResponse(
                    placementId,
                    adResponse.requestId,
                    adResponse,
                    System.currentTimeMillis()
                )
                // Example: loading p1 as VIDEO_INTERSTITIAL when the server returns a
                // VIDEO_REWARDED placement fails with "wrong placementId(p1) request for
                // VIDEO_REWARDED", and the ad never reaches an adapter.
                if (placementType != adResponse.placement.type) {
                    val errorMessage =
                        "wrong placementId($placementId) request for ${adResponse.placement.type}"
                    val exception = AdException(errorMessage)
                    sendSentryError(sentryReport,"INVALID_LOAD_AD_PLACEMENT", exception, adResponse)
                    notifyLoadResult(Fail(placementId, exception), handler)
                    return@postToWorker
                }

                // Providers in the first group need no extra ids; the others need their params
                // block present with non-empty ids. For example, Mintegral params with placementId
                // set but an empty unitId give false and a "missing advanced bidding parameters
                // for (MINTEGRAL)" failure.
                val hasAdaptorCredentials = when (getAdProvider(adResponse)) {
                    AdProvider.AMAZON,
                    AdProvider.PRIVONOR,
                    AdProvider.ADVANCED_BIDDING,
                    AdProvider.ADVANCED_DO_NOT_PARTICIPATE,
                    AdProvider.LIQID,
                    AdProvider.UNSUPPORTED -> true
                    // The response has no field for MAX's ad unit id, so a MAX bid never has one.
                    AdProvider.MAX -> false
                    AdProvider.VUNGLE -> {
                        val params = adResponse.vungle
                        params != null && params.placementId.isNotEmpty()
                    }

                    AdProvider.META -> {
                        val params = adResponse.meta
                        params != null && params.placementId.isNotEmpty()
                    }
                    AdProvider.MINTEGRAL -> {
                        val params = adResponse.mintegral
                        params != null && params.placementId.isNotEmpty() && params.unitId.isNotEmpty()
                    }

                    AdProvider.PANGLE -> {
                        val params = adResponse.pangle
                        params != null && params.placementId.isNotEmpty()
                    }
                }

                if (hasAdaptorCredentials) {
                    val message = buildString {
                        append("\nReceived ad: \n")
                        append("RequestID = ${adResponse.requestId}, \n")
                        append("PlacementID = ${adResponse.placement.placementId}, \n")
                        append("SessionID = ${metadataRepository.getSessionInfo().id}, \n")
                        append("UserID = ${metadataRepository.getUserData().userId}, \n")
                        append("ExternalUserID = ${metadataRepository.getUserData().ext?.externalUserId}, \n")
                        append("DeviceID = ${metadataRepository.getDeviceInfo().ifa}, \n")
                        append("AuctionID = ${adResponse.bidResponse.auctionId}, \n")
                        append("CampaignID = ${adResponse.bidResponse.campaignId}, \n")
                        append("CreativeID = ${adResponse.bidResponse.creativeId}\n")
                    }
                    PrivonorLogger.log(message)
                    PrivonorLogger.logMessage("\nBidder: ${adResponse.bidResponse.bidder.name}\n")

                    // The adapter receives the timestamped CacheableAdResponse and reports back
                    // through an AdLoadResultHandler that wraps the same handler.
                    adapterFactory.getAdvancedBiddingAdapter(getAdProvider(adResponse)).loadAd(
                        cacheableAdResponse,
                        AdLoadResultHandler(this, handler)
                    )
                } else {
                    val errorMessage =
                        "missing advanced bidding parameters for (${getAdProvider(adResponse)})"
                    val exception = AdException(errorMessage)
                     sendSentryError(sentryReport,"MISSING_ADVANCED_BIDDING_PLACEMENT", exception, adResponse)
                    notifyLoadResult(Fail(placementId, exception), handler)
                    return@postToWorker
                }
            } catch (e: Exception) {
                PrivonorLogger.logException("sspServiceClient ${e.message}", e)

                // Errors that isInternalGrpcError accepts skip the Sentry report, but every caught
                // exception still ends as a Fail that wraps the cause.
                if (!isInternalGrpcError(e)) {
                    sentryReport.report(
                        "UNKNOWN_LOAD_AD_ERROR", e, null, mapOf(
                            "placement.id" to placementId,
                            "placement.type" to placementType.name
                        )
                    )
                }

                notifyLoadResult(
                    Fail(
                        placementId,
                        AdException("Error Loading Ad", e)
                    ), handler
                )
            }
        }
    }

    /**
     * With a null observer the result is dropped; otherwise it is delivered through a
     * LoadResultAction passed to runInBackground.
     */
    fun notifyLoadResult(result: PrivonorResults<String>, observer: PrivonorLoadAdObserver?) {
        if (observer != null) {
            runInBackground(LoadResultAction(observer, result))
        }
    }

    /**
     * Returns true only for a cached ad that is not expired, not marked shown and accepted by its
     * adapter's canShowAd; any other cached ad is removed from the cache before false is returned.
     */
    fun hasValidCachedAd(placementId: String, placementType: AdFormat): Boolean {
        val cachedAd = metadataRepository.getCachedAd(placementId, placementType) ?: return false
        val isExpired = cachedAd.isExpired
        val isAdShown = metadataRepository.getAdStatus(placementId, cachedAd.requestId, placementType)

        if (!isExpired && !isAdShown) {
            val provider: AdProvider = getAdProvider(cachedAd.adResponse)
            if (adapterFactory.getAdvancedBiddingAdapter(provider).canShowAd(cachedAd)) {
                return true
            }
        }

        metadataRepository.clearAdCache(placementId, placementType, cachedAd.requestId)

        // Expired before being shown: notify the show listener of the ad's format.
        if (isExpired && !isAdShown) {
            // The listener is picked by the cached ad's own placement type, not by the type the
            // caller passed.
            val listener = when (cachedAd.adResponse.placement.type) {
                AdFormat.VIDEO_INTERSTITIAL -> notifyRepository.adShowListener
                AdFormat.VIDEO_REWARDED -> notifyRepository.rewardedAdShowListener
                AdFormat.BANNER -> null
            }

            listener?.onAdExpired()
            // An AutoReloadAction carrying the expired entry is posted to the worker.
            postToWorker(AutoReloadAction(this, cachedAd))
        }
        return false
    }

    fun showAdAfterConsent(
        context: Context,
        placementId: String,
        listener: PrivonorAdShowListener?,
        placementType: AdFormat
    ) {
        // When consent is not settled and the context yields no activity, nothing is shown and the
        // listener is never called.
        if (!tcfRepository.isConsentSettled()) {
            context.findActivity()?.also {
                tcfRepository.show(
                    it,
                    object : PrivonorCMPListener {
                        override fun onPresented() {
                        }

                        override fun onFinished() {
                            // Runs when the consent form reports it has finished; showAd's Boolean
                            // result is ignored here.
                            showAd(context, placementId, listener, placementType)
                        }
                    },
                    false
                )
            }
        } else {
            showAd(context, placementId, listener, placementType)
        }
    }
}
