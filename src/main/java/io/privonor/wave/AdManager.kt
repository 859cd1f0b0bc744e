/*
 * Routes ad lifecycle callbacks to trackers and serves cached companion ads. Acceptance fires a
 * START event and the bid's view URL. Billability sends billing and impression trackers.
 * handleCallback sends first-party impressions down the S2S path and every other event to the
 * event tracker. The trackedEvents set holds dedupe keys (START, SHOW, BURL) for the whole
 * instance, so one instance must receive all callbacks for one ad. handleCallback stays inert
 * until a session is placed in adSession, which is only reachable through cachedAdRef.
 * getPendingAd reads a process-wide memory cache first, then JSON in shared preferences, which it
 * writes back into that cache.
 */
package io.privonor.wave

import java.util.concurrent.atomic.AtomicReference

import io.privonor.wave.AdProtocol.EventContext

import okio.ByteString

import org.json.JSONObject

/**
 * Repository behind the ad screen.
 *
 * Tracks ad events, dispatches S2S calls via [ViewTracker] and third-party pixels via [EventTracker],
 * and holds the current ad session, companion ad and view state in [AtomicReference]s.
 */
internal open class AdManager(
    private val metadataRepository: AdCacheManager,
    private val billingRepository: PendingBillingRequests,
    private val eventTrackingRepository: EventTracker,
    private val s2sRepository: ViewTracker,
    notifyRepository: AdShowController,
    ) : AdRepository2 {

    override fun handleCallback(event: TrackingEvent) {
        // With no session the event is dropped, not queued, and no dedupe key is recorded, so a
        // later START can still go out.
        val currentSession = adSession.get() ?: return

        // --- A. S2S / VIEW EVENT ---
        if (event.event == "IMPRESSION" && currentSession.adResponse.isFirstPartyAd() && event.urls.isNotEmpty()) {
            // Only urls[0] is sent and any further URLs are ignored; the return keeps this
            // impression out of the event tracker.
            dispatchS2sEvent(S2sUrlEvent(event.urls[0]), currentSession.adResponse)
            return
        }

        // --- B. TRACKING (CLICK / SHOW / SKIP / CLOSE) ---

        // Deduplication
        val key = if (event is ShowTracking) "${event.event}_${event.location}" else event.event
        // Only keys exactly equal to START or SHOW go through the set; a repeat of either returns
        // here, so each is tracked at most once per instance.
        if (key == "START" || key == "SHOW") {
            if (!trackedEvents.add(key)) return
        }

        // Context Construction
        val clickInfo = when (event.event) {
            "CLICKTRACKING", "SKIP", "CLOSE" -> (event as? ClickTrackingEvent)?.clickInfo
            else -> null
        }

        // The location's value becomes the bitCode, e.g. a value of 3 gives bitCode 3L, and
        // bitrate is always null.
        val progressInfo = if (event is ShowTracking) {
            EventContext.ProgressInfo(bitCode = event.location.value.toLong(), bitrate = null)
        } else null

        // Dispatch directly via eventTrackingRepository
        eventTrackingRepository.track(
            tracking = event,
            adResponse = currentSession.adResponse,
            clickInfo = clickInfo,
            showInfo = progressInfo
        )
    }

    /**
     * Returns null when neither cache holds a non-empty entry; a companion found in preferences is
     * stored in the memory cache, so later calls skip the JSON parse.
     */
    override fun getPendingAd(
        placementId: String,
        placementType: AdFormat
    ): CompanionAd? {
        // Try to get from Cache
        val cacheKey = "${placementId}_${placementType}_io.privonor.wave.COMPANION"
        (AdCacheManager.memoryCache[cacheKey] as? CompanionAd)?.let { return it }

        // Try Shared Preferences
        return tryOptional {
            // Example key: placementId "p1" reads the entry
            // "p1_<placementType>_io.privonor.wave.COMPANION", the same key used for the memory
            // cache.
            val sharedPref = metadataRepository.sharedPref.get()
            val jsonStr = sharedPref.getString(cacheKey, null)
            if (!jsonStr.isNullOrEmpty()) {
                // optString turns missing fields into empty strings, so the constructed companion
                // never holds null resources.
                val jsonObject = JSONObject(jsonStr)

                // Construct CompanionAd from the stored JSON
                val companion = CompanionAd(
                    staticResource = jsonObject.optString("staticResource"),
                    htmlResource = jsonObject.optString("htmlResource"),
                    iframeResource = jsonObject.optString("iframeResource"),
                    clickThrough = jsonObject.optString("clickThrough"),
                    clickTracking = jsonObject.optString("clickTracking"),
                    staticResourceFilePath = jsonObject.optString("staticResourceFilePath")
                )

                // Handle trackingEvents Map from JSON
                val trackingEventsJson = jsonObject.optJSONObject("trackingEvent")
                if (trackingEventsJson != null) {
                    val trackingEventsMap = mutableMapOf<String, String>()
                    // Every key under "trackingEvent" is copied as a string; the map is only set
                    // when that object exists, otherwise trackingEvents keeps its default.
                    for (key in trackingEventsJson.keys()) {
                        trackingEventsMap[key] = trackingEventsJson.optString(key) ?: ""
                    }
                    companion.trackingEvents = trackingEventsMap
                }

                // Only successfully parsed entries are cached; an empty or missing preference
                // string returns null and caches nothing.
                AdCacheManager.memoryCache[cacheKey] = companion
                companion
            } else null
        }
    }

    /**
     * A null response does nothing. START runs through handleCallback's dedupe, so repeated
     * acceptance sends START once, but the view URL is sent on every call. The session must be set
     * before this call, or START is dropped.
     */
    override fun onAdResponseAccepted(adResponse: RequestAdResponse?) {
        if (adResponse != null) {
            handleCallback(TrackingEvent("START"))
        }

        if (adResponse != null) {
            // Any null along markup, extension or viewUrl skips the view call.
            adResponse.bidResponse.markup?.extension?.viewUrl?.let { viewUrl ->
                dispatchS2sEvent(S2sUrlEvent(viewUrl), adResponse)
            }
        }
    }

    override fun onAdResponseBillable(adResponse: RequestAdResponse) {
        // The BURL key limits billing and impression trackers to one run per instance, even if the
        // response is reported billable again.
        if (trackedEvents.add("BURL")) {
            // We send BURL directly via billingRepository
            billingRepository.sendBurl(adResponse)

            // We send Impression Trackers via eventTrackingRepository
            val impTrackers = adResponse.bidResponse.markup?.impTrackers

            if (impTrackers != null) {
                // Runs only when the bid carries impression trackers; the BURL above is sent
                // whether or not trackers exist.
                tryOptional { runTask(ImpressionTrackTask(eventTrackingRepository, impTrackers)) }
            }
        }
    }

    override val cachedAdRef: AtomicReference<CacheableAdResponse>
        get() = adSession

    override val pendingAdRef: AtomicReference<CompanionAd>
        get() = companionAd

    override val adStateRef: AtomicReference<AdState>
        get() = viewState

    /**
     * False when there is no session or the bid has no installPrompt.
     */
    override val isEnabled: Boolean
        get() = adSession.get()?.adResponse?.bidResponse?.markup?.extension?.installPrompt != null

    /**
     * True once a companion has been placed in companionAd; getPendingAd returns companions but
     * does not set this reference.
     */
    override val isReady: Boolean get() = pendingAdRef.get() != null

    override fun getCachedAd(
        placementId: String,
        placementType: AdFormat
    ): CacheableAdResponse? {
        return metadataRepository.getCachedAd(placementId, placementType)
    }

    /**
     * A null response drops the event, so its callback is never invoked.
     */
    override fun writeAdResponse(event: S2sCallbackEvent, adResponse: RequestAdResponse?) {
        if (adResponse != null) {
            dispatchS2sEvent(event, adResponse)
        }
    }

    private val adSession = AtomicReference<CacheableAdResponse>()
    private val companionAd: AtomicReference<CompanionAd> = AtomicReference()
    private val viewState: AtomicReference<AdState> = AtomicReference()
    /**
     * Dedupe keys used by handleCallback and onAdResponseBillable; entries are never removed, so
     * they last as long as this instance.
     */
    private val trackedEvents: MutableSet<String> by lazy { mutableSetOf<String>() }

    fun dispatchS2sEvent(
        event: S2sEvent,
        adResponse: RequestAdResponse
    ) {
        // Callback events go to sendClick and its result is handed straight to the event's
        // callback; URL events go to triggerView and return nothing.
        when (event) {
            is S2sCallbackEvent -> {
                val result = s2sRepository.sendClick(
                    event.url,
                    adResponse
                )
                event.callback.invoke(result)
            }

            is S2sUrlEvent -> s2sRepository.triggerView(
                event.url,
                adResponse
            )

        }
    }

    /**
     * Both MainViewState and SignalParcelable count as VIDEO, so callers cannot tell them apart
     * from this result.
     */
    override fun toAdLoadResult(currentViewState: ViewState): EventContext.ClickInfo.AdLoadResult = when (currentViewState) {
        is MainViewState -> EventContext.ClickInfo.AdLoadResult.VIDEO
        is SignalParcelable -> EventContext.ClickInfo.AdLoadResult.VIDEO
        is EmptyParcelable -> EventContext.ClickInfo.AdLoadResult.ENDCARD
        is SingletonParcelable -> EventContext.ClickInfo.AdLoadResult.INSTALL_PROMPT
    }
}
