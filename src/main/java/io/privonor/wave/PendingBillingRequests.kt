/*
 * Sends billing notifications for won auctions and stores billing requests that still need
 * sending. sendBurl builds an AuctionRequest on a worker thread. It drops the request if the
 * auction id was already seen, otherwise it runs the billing call through a retry executor with a
 * BurlCallback. Pending requests live in shared preferences as one string set. Each entry is a
 * JSON object holding the encoded request as an ISO-8859-1 string plus optional revenue. Load,
 * save and remove each read or rewrite that whole set.
 */
package io.privonor.wave

import android.annotation.SuppressLint
import okio.ByteString
import org.json.JSONException
import org.json.JSONObject

class PendingBillingRequests(
    private val trackingParameterProvider: AdResponseFactory,
    val billingTrackerServiceClient: BillingTrackerServiceClient,
    val sentryReport: SentryReport,
    private val grpcRetryCall: RetryExecutor,
    val sharedPref: ProgrammaticRefPrefs,
    val adStateNotifier: AdShowNotifier,
    val uniqueAd: StringStore<String>,
) {
    /**
     * One retry predicate is shared by every retry call and decides, per exception, whether to try
     * again.
     */
    private val shouldRetry: (Exception) -> Boolean =
        ShouldRetryPolicy.instance
    fun sendBurl(adResponse: AdResponse) {
        postToWorker {
            val adModel = trackingParameterProvider.toAdModel(adResponse)
            val request =
                    AuctionRequest(
                            timestamp = TimeUtils.nowTimestamp(),
                            tracking = adModel,
                            billing = adResponse.bidResponse.loadParams ?: AdLoadParams(),
                            unknownFields = ByteString.EMPTY,
                    )
            // tryAdd returns false for an auction id already stored, so a second sendBurl for the
            // same auction sends nothing.
            if (!uniqueAd.tryAdd(adResponse.bidResponse.auctionId)) {
                SdkLogger.logWarning("Failed to call burl due to duplicate auction ids")
                return@postToWorker
            }
            val retryCall = AuctionRetryCall(
                    request,
                    shouldRetry,
                    BurlCallback(this, adResponse, request),
            )
            grpcRetryCall.executeWithRetry(retryCall)
        }
    }

    /**
     * It is an inner class so the call lambda can reach the enclosing billingTrackerServiceClient.
     */
    inner class AuctionRetryCall(
            request: AuctionRequest,
            shouldRetry: (Exception) -> Boolean,
            callback: (Unit?, Exception?) -> Unit,
    ) : InspectCall<AuctionRequest, Unit>(
            request = request,
            grpcCall = { billingTrackerServiceClient.trackBilling()},
            shouldRetry = shouldRetry,
            callback = callback,
    )

    fun loadPendingRequests(): Set<PendingRequestInfo> {
        // The !! holds because a non-null default is passed. Entries are sorted as strings before
        // decoding, and the resulting set keeps that order.
        return sharedPref.prefs.getStringSet(
            KEY_BILLING_REQUEST, emptySet())!!
            .toSortedSet()
            .mapNotNull {
                // A JSON entry yields the decoded request, plus adRevenue that is null when the
                // field is missing or JSON null.
                try {
                    val json = JSONObject(it)
                    PendingRequestInfo(
                            request = AuctionRequest.ADAPTER.decode(
                                    json.getString("request").toByteArray(Charsets.ISO_8859_1)
                            ),
                            adRevenue = if (json.isNull("adRevenue")) null else json.getDouble("adRevenue")
                    )
                } catch (e: JSONException) {
                    // Fall back to an entry that holds only the encoded request
                    try {
                        // An entry that is not a JSON object is read as the raw encoded request
                        // with no revenue; if that decoding also fails, the entry is skipped.
                        PendingRequestInfo(request = AuctionRequest.ADAPTER.decode(it.toByteArray(Charsets.ISO_8859_1)), null)
                    } catch (decodeError: Exception) {
                        null
                    }
                }
            }
            .toSet()
    }

    @SuppressLint("ApplySharedPref")
    fun savePendingRequests(requests: Set<PendingRequestInfo>) {
        // An empty set removes the key instead of storing an empty set.
        if (requests.isEmpty()) {
            sharedPref.removeKey(KEY_BILLING_REQUEST)
            return
        }

        // The whole stored set is replaced, with each entry written as its JSON string.
        sharedPref.putValue(KEY_BILLING_REQUEST, requests.map { it.toJsonString() }.toSet())
    }

    @Suppress("TooGenericExceptionCaught")
    fun removePendingRequest(request: PendingRequestInfo): Unit? =
        try {
            // Removal relies on data-class equality, so only an entry whose decoded request and
            // revenue both equal the argument is dropped.
            val pendingRequests = loadPendingRequests().toMutableSet()
            pendingRequests.remove(request)
            savePendingRequests(pendingRequests)

            with(sharedPref) {
                // Also clears a separate preference keyed by this request's auction id.
                removeKey(request.request.trackingParameters.auction.auction_id)
            }
            // Returns Unit on success. On any exception it logs, reports a warning if the service
            // locator is initialized, and returns null.
            Unit
        } catch (e: Exception) {
            SdkLogger.logError("tryOptional WARNING", e)
            if (ServiceLocator.isInitialized()) {
                ServiceLocator.errorReporter().report("TRY_OPTIONAL", e, ReportLevel.WARNING)
            } else {
                SdkLogger.log("Please make sure you call PrivonorWave.initialize(applicationContext);")
            }
            null
        }

    @ProguardKeep
    data class PendingRequestInfo(val request: AuctionRequest, val adRevenue: Double?): JsonModel<PendingRequestInfo>(jsonAdapter) {
        companion object {
            private val jsonAdapter =
                object : JsonSerializer<PendingRequestInfo> {
                    override fun fromJson(json: JSONObject?): PendingRequestInfo? =
                        if (json == null) {
                            null
                        } else {
                            PendingRequestInfo(
                                    request = AuctionRequest.ADAPTER.decode(
                                            json.getString("request").toByteArray(Charsets.ISO_8859_1)
                                    ),
                                    adRevenue = if (json.isNull("adRevenue")) null else json.getDouble("adRevenue")
                            )
                        }

                    override fun toJson(value: PendingRequestInfo): JSONObject =
                        JSONObject().apply {
                            // ISO-8859-1 maps each byte value 0–255 to exactly one character, so
                            // the encoded bytes survive the round trip through a String.
                            put("request", String(AuctionRequest.ADAPTER.encode(value.request), Charsets.ISO_8859_1))
                            // org.json's put with a null value removes the key, so a missing
                            // revenue is stored as absent, and isNull reads that back as null.
                            put("adRevenue", value.adRevenue)
                        }
                }
        }
    }

    companion object {
        /**
         * Preference key under which the entire pending set is stored.
         */
        private const val KEY_BILLING_REQUEST = "io.privonor.wave.BILLING_REQUEST"
    }
}
