package io.privonor.wave

import io.privonor.wave.sdk.PrivonorAdShowListener
import io.privonor.wave.sdk.PrivonorRewardedAdShowListener

// The full-screen ads' classes and members as other files name them: each name here is the one it
// is joined to.

typealias AdLoadManager = AdManager2
typealias NotifyRepository = AdShowController
typealias BaseAdAdapter<T> = AdController<T>
typealias AdapterInfo = AdRequestType
typealias WrapperRepository = WrapperInfo
typealias GrpcRetriableNetworkCall = RetryExecutor
typealias VastCompanion = CompanionAd
typealias TrackingMessage = AdProtocol
typealias AdLoadResult = AdProtocol.EventContext.ClickInfo.AdLoadResult
typealias AdImpressionEvent = SuccessfulImpression
typealias RequestAdExt = io.privonor.wave.api.ssp.service.v1.RequestAdExt

/** A placement's format under the names callers give it. */
val Placement.type: AdFormat get() = format
val Placement.placementType: AdFormat get() = format
val Placement.adFormat: AdFormat get() = format
val Placement.placementId: String get() = id

/** The placement of a response, as `adSpec` and `adResponseInfo`. */
val RequestAdResponse.adSpec: Placement get() = placement
val RequestAdResponse.adResponseInfo: Placement get() = placement

internal var AdShowController.adShowListener: PrivonorAdShowListener?
    get() = showListener
    set(value) {
        showListener = value
    }

internal var AdShowController.rewardedAdShowListener: PrivonorRewardedAdShowListener?
    get() = rewardedShowListener
    set(value) {
        rewardedShowListener = value
    }

val AuctionRequest.trackingParameters: TrackingParameters get() = tracking
val TrackingParameters.Auction.auction_id: String get() = id
val TrackingParameters.Auction.bidderName: String get() = bidder_name

val BidResponse.adMarkup: AdMarkup? get() = markup
val AdMarkup.extension: PrivonorExt? get() = privonorExt
val AdMarkup.impTrackers: List<String> get() = imptrackers
val PrivonorExt.installPrompt: PrivonorExt.InstallPrompt? get() = install_prompt
val PrivonorExt.viewUrl: String get() = view_url
val PrivonorExt.InstallPrompt.templateUrl: String get() = template_url
val AdFormat.typeName: String get() = name

/** A companion ad's parts under the names of their users: its image is [url], kept at [localPath]. */
val CompanionAd.url: String? get() = staticResource
var CompanionAd.localPath: String?
    get() = staticResourceFilePath
    set(value) {
        staticResourceFilePath = value
    }
var CompanionAd.cachedFilePath: String?
    get() = staticResourceFilePath
    set(value) {
        staticResourceFilePath = value
    }
val CompanionAd.imageUrl: String? get() = staticResourceFilePath
val CompanionAd.mediaUrl: String? get() = staticResource
val CompanionAd.htmlContent: String? get() = htmlResource
val CompanionAd.clickUrl: String? get() = clickThrough
val CompanionAd.clickTrackingUrl: String? get() = clickTracking
val CompanionAd.trackingUrl: String? get() = clickTracking
val CompanionAd.fallbackUrl: String? get() = clickThrough

/** A video's click URLs: where it leads ([url]) and the trackers of the click. */
val VideoClicks.url: String? get() = clickThrough
val VideoClicks.trackingUrls: List<String> get() = clickTracking

internal fun getAdProvider(adResponse: AdResponse) = adResponse.getAdProvider()

internal fun isInternalGrpcError(exception: Exception) = exception.isInternalGrpcError()

@get:JvmName("isInternalGrpcErrorValue")
internal val Exception.isInternalGrpcError: Boolean get() = isInternalGrpcError()

/** An ad that the SDK itself serves (first party). */
fun RequestAdResponse.isFirstPartyAd(): Boolean = isPrivonorAd()

internal typealias ActivityBinding = io.privonor.wave.databinding.WaveAdViewBinding

/** The ad screen's view model under the names its views give its members. */
internal val AdViewModel.cacheableAdResponse: CacheableAdResponse? get() = getCacheableAdResponse()
internal val AdViewModel.cacheableAd: CacheableAdResponse? get() = getCacheableAdResponse()
internal val AdViewModel.vastAdResponse: CompanionAd? get() = getVastAdResponse()
internal val AdViewModel.cacheManager: AdRepository2 get() = this
internal val AdViewModel.adCacheManager: AdCacheManager get() = metadataRepository
internal fun AdViewModel.toClickInfo(location: AdLoadResult) = buildClickInfo(location)
internal fun AdViewModel.completeAdLoadResult(location: AdLoadResult) = buildClickInfo(location)
internal fun AdRepository2.getAdState(): java.util.concurrent.atomic.AtomicReference<AdState> = adStateRef
