/*
 * Builds and sends one ad request for each requestAd call. It gathers user, device, app, SDK and
 * session data from MetadataRepository, stores a refreshed advertising ID, resolves acquisition
 * parameters and TCF consent, and collects bid info from each ready mediation adapter. The
 * finished RequestAdRequest goes to AdRequestLogger and is then sent through
 * GrpcRetriableNetworkCall, wrapped in an inner AdRequestCall whose service call is
 * SspServiceClient.requestAd. Missing acquisition or consent data is only logged as an error, and
 * the request still goes out with those fields null. canRetry decides on its own whether a cached
 * response can be reused.
 */
package io.privonor.wave

import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.facebook.ads.BidderTokenProvider
import com.mbridge.msdk.mbbid.out.BidManager
import com.vungle.ads.VungleAds

import io.privonor.wave.sdk.PrivonorBannerConfig
import io.privonor.wave.sdk.UserAcquisitionParameters
import io.privonor.wave.sdk.adapter.PrivonorAdaptersType

import java.io.IOException
import java.util.Date
import java.util.GregorianCalendar
import java.util.UUID

import okio.ByteString

class AdRepository(
    val sspServiceClient: SspServiceClient,
    val metadataRepository: MetadataRepository,
    val wrapperRepository: WrapperRepository,
    val tcfRepository: TcfRepository,
    val grpcNetworkCall: GrpcRetriableNetworkCall,
) {

    @Throws(AdException::class, IOException::class, InterruptedException::class)
    fun requestAd(
        placementId: String,
        placementType: PlacementType,
        config: PrivonorBannerConfig?,
    ): AdResponse {
        // The only input check, made before any metadata or network work; it rejects just the
        // empty string, so a blank id such as " " passes.
        if (placementId.isEmpty()) {
            throw AdException("Placement Id is missing")
        }

        val userData = metadataRepository.getUserData()

        val gaid = metadataRepository.advertisingIdProvider.getAdvertisingId()
        // A null or empty result leaves the previously stored GAID as it is in both stores; only a
        // non-empty value overwrites them.
        if (gaid.isNullOrEmpty()) {
            PrivonorLogger.logMessage("Unable to refresh GAID")
        } else {
            // The same key is written to the process-wide map and to preferences, so later reads
            // from either source see the fresh value.
            MetadataRepository.sharedValues["io.privonor.wave.GOOGLE_ADVERTISER_ID"] = gaid
            metadataRepository.sharedPref.putValue("io.privonor.wave.GOOGLE_ADVERTISER_ID", gaid)
        }

        val deviceInfo = metadataRepository.getDeviceInfo()

        // The size is set only when a config is given; without one, the bid request carries a null
        // banner size.
        val bannerSize: BannerSize2? = config?.let {
            BannerSize2(
                width = config.bannerSize.width,
                height = config.bannerSize.height,
            )
        }

        val bidRequest = metadataRepository.getAppInfo()
            .let { appInfo: AppInfo ->
                BidRequest(appInfo, deviceInfo, null, userData, null, bannerSize, ByteString.EMPTY)
            }

        // Parameters set at runtime win; otherwise fall back to the persisted ones
        var uaParameters =
            MetadataRepository.sharedValues["io.privonor.wave.UA_PARAMETERS_OBJECT"] as? UserAcquisitionParameters
        // Fallback path: the result is null only when all three strings are null or empty and
        // installedAt is 0. For example, with only the network stored as "x", the result is
        // UserAcquisitionParameters("x", null, null, null).
        if (uaParameters == null) {
            val uaStore = metadataRepository.uaParametersStore
            val channel = uaStore.preferences.getSharedPreferences()
                .getString("io.privonor.wave.UA_PARAMETERS_CHANNEL", null)
            val network = uaStore.preferences.getSharedPreferences()
                .getString("io.privonor.wave.UA_PARAMETERS_NETWORK", null)
            val subId = uaStore.preferences.getSharedPreferences()
                .getString("io.privonor.wave.UA_PARAMETERS_SUBID", null)
            val installedAt = uaStore.preferences.getSharedPreferences()
                .getLong("io.privonor.wave.UA_PARAMETERS_INSTALLEDAT", 0L)
            uaParameters = if (channel.isNullOrEmpty() && network.isNullOrEmpty() && subId.isNullOrEmpty() &&
                installedAt == 0L
            ) {
                null
            } else {
                // The argument order is network, channel, subId. A stored installedAt that is
                // negative is not 0, so it still produces parameters, but with a null date.
                UserAcquisitionParameters(network, channel, subId, if (installedAt > 0L) Date(installedAt) else null)
            }
        }

        val userAcquisitionParams =
            uaParameters?.let { uaParams: UserAcquisitionParameters ->
                val installedAtMilli = uaParams.installedAtMilli
                // The offset is 0 for a non-positive timestamp. Otherwise it is the default time
                // zone's millisecond offset at that instant, daylight saving included; a zone at
                // UTC+2 gives 7200000.
                val uaDateTime = DateTime(
                    uaParams.installedAtMilli,
                    if (installedAtMilli <= 0L) 0 else GregorianCalendar.getInstance().timeZone.getOffset(installedAtMilli),
                    ByteString.EMPTY,
                )

                // A null channel or network is sent as an empty string, while subId stays
                // nullable.
                UA(
                    channel = uaParams.channel ?: "",
                    network = uaParams.network ?: "",
                    subId = uaParams.subId,
                    installedAt = uaDateTime,
                )
            }

        // This only logs. The request continues with ua set to null.
        if (userAcquisitionParams == null) {
            PrivonorLogger.logError("""
        Please make sure you call PrivonorWave.setUAParameters(UserAcquisitionParameters)
        and provide the following parameters
            Network: String,
            channel: String,
            subId: String,
            installedAt: Date
        Contact Your Examplesoft Representative for more info
    """, IllegalArgumentException("User Acquistion is not provided"))
        }

        val tcString = tcfRepository.storage.getTcString()
        // Consent is attached only when a TC string is stored. gdprApplies is null when no consent
        // config exists.
        val consentMessage = if (tcString != null) {
            ConsentMessage(
                tcString,
                tcfRepository.getConsentConfig()?.gdprApplies,
                tcfRepository.storage.getPurposeConsents(),
            )
        } else {
            null
        }
        // Like the acquisition check, this logs and does not stop the request.
        if (consentMessage == null) {
            PrivonorLogger.logError("""
        Please make sure your app received the user's consent on using device data.
        To know more, check the openConsentScreen and hasUserConsent methods.
    """, IllegalArgumentException("User consent not provided"))
        }

        // Each requestAd call draws a new random UUID for its request id.
        val requestId = UUID.randomUUID().toString()

        val sdkInfo = metadataRepository.getSdkInfo()

        val sessionId = metadataRepository.getSessionInfo()

        val adapters = metadataRepository.adaptersManager

        // Mintegral info needs the adapter ready, the flag for this format true, and both
        // initializedFlag and readyFlag set; any failed condition gives null. The when must cover
        // every PlacementType, so a new type will not compile here until it is handled.
        val mintegralBidInfo = if (adapters.isAdapterReady(PrivonorAdaptersType.MINTEGRAL)) {
            val mintegralAdapter = adapters.getAdapter(PrivonorAdaptersType.MINTEGRAL) as MintegralAdapter
            // Each format reads the flag of its Mintegral module.
            val biddingEnabled = when (placementType) {
                PlacementType.VIDEO_INTERSTITIAL -> mintegralAdapter.interstitialAvailable.get()
                PlacementType.VIDEO_REWARDED -> mintegralAdapter.rewardAvailable.get()
                PlacementType.BANNER -> mintegralAdapter.bannerAvailable.get()
            }
            if (biddingEnabled) {
                val buyerUid = if (mintegralAdapter.initializedFlag.get() && mintegralAdapter.readyFlag.get()) {
                    BidManager.getBuyerUid(mintegralAdapter.application)
                } else {
                    null
                }
                val appId = if (mintegralAdapter.initializedFlag.get() && mintegralAdapter.readyFlag.get()) {
                    mintegralAdapter.adapterConfig?.appId
                } else {
                    null
                }
                // The buyer uid and app id must both be non-empty, or Mintegral sends no bid info.
                if (!buyerUid.isNullOrEmpty() && !appId.isNullOrEmpty()) {
                    MintegralBidInfo(buyerUid, Orientation.PORTRAIT, "1.1.6", null, appId, ByteString.EMPTY)
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }

        // The Vungle token is fetched whenever the adapter is ready, even without a config. Bid
        // info needs a config with a non-empty appId and a non-empty token.
        val vungleBidInfo = if (adapters.isAdapterReady(PrivonorAdaptersType.VUNGLE)) {
            val vungleAdapter = adapters.getAdapter(PrivonorAdaptersType.VUNGLE) as VungleAdapter
            val biddingToken = VungleAds.getBiddingToken(vungleAdapter.app)
            val adapterInfo = vungleAdapter.adapterConfig
            if (adapterInfo != null && adapterInfo.appId.isNotEmpty() && !biddingToken.isNullOrEmpty()) {
                VungleBidInfo(adapterInfo.appId, null, biddingToken, null, ByteString.EMPTY)
            } else {
                null
            }
        } else {
            null
        }

        // Meta needs a non-empty bidder token and a non-empty appId. A missing config gives a null
        // appId, so the result is null.
        val metaBidInfo = if (adapters.isAdapterReady(PrivonorAdaptersType.META)) {
            val metaAdapter = adapters.getAdapter(PrivonorAdaptersType.META) as MetaAdapter
            val bidderToken = BidderTokenProvider.getBidderToken(metaAdapter.applicationContext)
            val appId = metaAdapter.adapterConfig?.appId
            if (!bidderToken.isNullOrEmpty() && !appId.isNullOrEmpty()) {
                MetaBidInfo(bidderToken, appId, null, ByteString.EMPTY)
            } else {
                null
            }
        } else {
            null
        }

        // The Pangle token is requested only after a config exists. Only a null token is rejected,
        // and the appId is passed on without an emptiness check.
        val pangleBidInfo = if (adapters.isAdapterReady(PrivonorAdaptersType.PANGLE)) {
            val adapterInfo = (adapters.getAdapter(PrivonorAdaptersType.PANGLE) as PangleAdapter).adapterConfig
            if (adapterInfo != null) {
                val biddingToken = PAGSdk.getBiddingToken()
                if (biddingToken != null) {
                    PangleBidInfo(
                        PangleAppInfo(adapterInfo.appId, null, ByteString.EMPTY),
                        biddingToken,
                        ByteString.EMPTY,
                    )
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }

        // Each network slot can be null on its own, so only the networks that produced info take
        // part in bidding.
        val adapter = AdapterBidInfo(mintegralBidInfo, vungleBidInfo, metaBidInfo, pangleBidInfo)

        val wrapperSdk = WrapperSdk(wrapperRepository.getWrapperName(), wrapperRepository.getWrapperVersion())

        val request = RequestAdRequest(
            bid_request = bidRequest,
            sdk = sdkInfo,
            session = sessionId,
            placement_config_id = placementId,
            request_id = requestId,
            ext = adapter,
            ua = userAcquisitionParams,
            wrapper = wrapperSdk,
            consent = consentMessage,
            unknownFields = ByteString.EMPTY,
        )

        // The full request is handed to the logger, along with this repository and the same user
        // and device data, before it is sent.
        AdRequestLogger(request, this, userData, deviceInfo).runOnWorker()

        val call = AdRequestCall(request)
        // This logs the retry count of the freshly built call, before any attempt.
        PrivonorLogger.logDebug(
            "GrpcRetriableNetworkCall#callServiceWithRetry: " +
                call.request::class.qualifiedName + " retry: " + call.retryCount
        )
        // Failures from the retry runner propagate to the caller, as declared by @Throws.
        return grpcNetworkCall.runWithRetries(call)
    }

    /**
     * A missing cached ad can never be reused.
     */
    fun canRetry(cachedAd: CacheableAdResponse?): Boolean {
        if (cachedAd == null) {
            return false
        }

        val isExpired = cachedAd.isExpired
        // The status is looked up by placement id, request id and the response's placement type. A
        // true result counts as shown and blocks reuse, as does expiry.
        val isShown = metadataRepository.getAdStatus(
            cachedAd.placementId,
            cachedAd.requestId,
            cachedAd.adResponse.placement.placementType
        )

        return !isExpired && !isShown
    }

    /**
     * The class is inner so that its callService lambda can reach the outer sspServiceClient. The
     * lambda takes no arguments and only calls requestAd().
     */
    inner class AdRequestCall(
        request: RequestAdRequest
    ): InspectCall<RequestAdRequest, AdResponse>(request, callService = {
        sspServiceClient.requestAd()
    })

}
