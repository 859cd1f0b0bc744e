/*
 * Reports ad tracking events for an ad response. track first filters out repeats per auction,
 * then, in a postToWorker block, pings third-party tracking URLs for non-Privonor ads and sends an
 * AdProtocol event through EventClient. buildEvent maps the event name to an event type and fills
 * the payload from AdResponseFactory and the placement's reward; unknown names yield no event.
 * Repeat filtering relies on the set of triggered keys held by AuctionIdStore, which is saved
 * after each new key.
 */
package io.privonor.wave

import android.webkit.URLUtil
import okio.ByteString

class EventTracker internal constructor(
    private val eventClient: EventClient,
    private val httpCall: HttpCall,
    private val trackingParameterProvider: AdResponseFactory,
    private val uniqueAd: AuctionIdStore,
) {

    /**
     * These events count once per auction for every ad format.
     */
    private val uniqueEvents = listOf(
        "START",
        "IMPRESSION",
        "MIDPOINT",
        "FIRSTQUARTILE",
        "THIRDQUARTILE",
        "SKIP",
        "REWARD_DELIVERED",
    )

    /**
     * These count once per auction only for banner placements; for other formats they are sent
     * each time.
     */
    private val bannerOnlyEvents = listOf("CLOSE", "SHOW", "COMPLETE")

    fun track(
        tracking: TrackingEvent,
        adResponse: AdResponse,
        clickInfo: AdProtocol.EventContext.ClickInfo? = null,
        showInfo: AdProtocol.EventContext.ProgressInfo? = null
    ) {
        PrivonorLogger.logMessage(
            """
            EventTrackingRepository#track: Event: ${tracking.eventName()} 
            auction: ${adResponse.bidResponse.auctionId}
            placement: ${adResponse.placement}
            clickInfo $clickInfo
            showInfo: $showInfo
            """
        )
        //Events in these lists are tracked only once per auction.
        if (uniqueEvents.contains(tracking.eventName())
            || (adResponse.placement.format == AdFormat.BANNER && bannerOnlyEvents.contains(tracking.eventName()))
        ) {
            // The key pairs the auction id with the event name, so auction "a1" and START give
            // "a1_START". add returns false when the key is already in the set, so the second
            // START of that auction stops here.
            val uniqueEvent = "${adResponse.bidResponse.auctionId}_${tracking.eventName()}"
            val wasAdded = uniqueAd.triggeredEvents().add(uniqueEvent)
            if (wasAdded.not()) {
                PrivonorLogger.logMessage("EventTrackingRepository#track: $uniqueEvent has been triggered: placement: ${adResponse.placement.id}")
                return
            }
            // Saved only when a new key was added.
            uniqueAd.save()
        }
        postToWorker {
            // Third-party tracking URLs are pinged only for non-Privonor ads; the event below is
            // built and sent for both kinds.
            if (!adResponse.isPrivonorAd()) {
                if (tracking.urls().isNotEmpty()) {
                    trackUrls(tracking.urls())
                }
            }
            // successful holds the log line on success, and null when the name has no type or
            // sending throws. An exception is logged and reported as a warning rather than thrown.
            val successful = try {
                val event = buildEvent(tracking, adResponse, clickInfo, showInfo)
                if (event == null) {
                    null
                } else {
                    this.eventClient.trackEvent().executeBlocking(event)
                    val successMessage =
                        "Successful Event: ${tracking.eventName()} placement: ${event.parameters.placement?.id}"
                    successMessage
                }
            } catch (e: Exception) {
                PrivonorLogger.logWarning("tryOptional WARNING", e)
                if (AdServiceLocator.isInitialized()) {
                    AdServiceLocator.errorReporter().report("TRY_OPTIONAL", e, ReportLevel.WARNING)
                } else {
                    PrivonorLogger.warn("Please make sure you call PrivonorWave.initialize(applicationContext);")
                }
                null
            }
            val finalMessage = successful ?: "Failed Event: ${tracking.eventName()}"
            PrivonorLogger.logMessage(finalMessage)
        }
    }

    @Suppress("CyclomaticComplexMethod")
    private fun buildEvent(
        tracking: TrackingEvent,
        adResponse: AdResponse,
        clickInfo: AdProtocol.EventContext.ClickInfo?,
        showInfo: AdProtocol.EventContext.ProgressInfo?
    ): AdProtocol? {
        // Names are upper-cased before matching, and any name without a case here returns null, so
        // nothing is sent.
        val type = when (tracking.eventName().uppercase()) {
            "FULLSCREEN" -> AdProtocol.EventType.FULLSCREEN
            "EXPAND" -> AdProtocol.EventType.EXPAND
            "COLLAPSE" -> AdProtocol.EventType.COLLAPSE
            "FIRSTQUARTILE" -> AdProtocol.EventType.FIRST_QUARTILE
            "THIRDQUARTILE" -> AdProtocol.EventType.THIRD_QUARTILE
            "START" -> AdProtocol.EventType.START
            "MIDPOINT" -> AdProtocol.EventType.MIDPOINT
            "COMPLETE" -> AdProtocol.EventType.COMPLETE
            "MUTE" -> AdProtocol.EventType.MUTE
            "UNMUTE" -> AdProtocol.EventType.UNMUTE
            "PAUSE" -> AdProtocol.EventType.PAUSE
            "RESUME" -> AdProtocol.EventType.RESUME
            "REWIND" -> AdProtocol.EventType.REWIND
            "SKIP" -> AdProtocol.EventType.SKIP
            "CLICKTRACKING" -> AdProtocol.EventType.CLICK
            "ACCEPTINVITATION" -> AdProtocol.EventType.ACCEPT_INVITATION
            "CLOSE" -> AdProtocol.EventType.CLOSE
            "IMPRESSION" -> AdProtocol.EventType.IMPRESSION
            "CREATIVEVIEW" -> AdProtocol.EventType.CREATE_VIEW
            "SHOW" -> AdProtocol.EventType.SHOW
            "REWARD_DELIVERED" -> AdProtocol.EventType.REWARD_DELIVERED
            else -> return null
        }
        val trackingParameters = trackingParameterProvider.toAdModel(adResponse)
        val reward = adResponse.placement.reward
        // The reward amount is sent only with REWARD_DELIVERED when the placement has a reward; an
        // amount of 10 becomes "10".
        val rewardString =
            if (type == AdProtocol.EventType.REWARD_DELIVERED && reward != null)
                reward.amount.toString()
            else
                null
        return AdProtocol(
            type = type,
            trackingUrls = tracking.urls(),
            timeStamp = TimeUtils.nowTimestamp(),
            parameters = trackingParameters,
            userReward = rewardString,
            eventContext = AdProtocol.EventContext(
                clickInfo = clickInfo,
                progressInfo = showInfo
            ),
            unknownFields = ByteString.EMPTY
        )
    }

    /** Pings [urls], as the impression trackers of an ad. */
    fun pingUrls(urls: List<String>) = trackUrls(urls)

    /**
     * URLs failing URLUtil.isValidUrl are skipped, and each remaining URL, duplicates included,
     * gets its own request.
     */
    private fun trackUrls(urls: List<String>) {
        for (url in urls) {
            if (URLUtil.isValidUrl(url)) {
                httpCall.request(url = url)
            }
        }
    }
}
