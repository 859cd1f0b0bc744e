package io.belriza

import android.content.Context
import android.os.Bundle
import io.belriza.data.AttributionResponse
import io.belriza.internal.DateFormatter
import io.belriza.storage.Command
import io.belriza.tasks.DeviceInfoProvider
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * The attribution of this install (internal.AttributionRequest), by the SDK that [tracker] is. The
 * decision policies say from the earlier attributions' times, and from a deep link that opened the
 * app, whether to ask the server at all; if not, the stored attribution stands. Else the request
 * (PayloadFactory) carries the advertiser id, the IP claims that came within the decision's
 * timeout, and the install referrer (for a deep link: the link itself); HttpRetryPolicy and the
 * builder's retry delay govern its retries. The reply is stored, names the user's id for the
 * uploads, brings the server's remote config, and validates the deep link.
 */
internal suspend fun attribute(context: Context, tracker: EventTracker): AttributionResponse {
    val sdk = tracker as BelriZaSdkImpl
    val database = sdk.database
    val deepLink = sdk.deepLink
    val timestamps = database.call<ClaimsTimestamps?>(GetAttributionTimestampsRequestFactory::createRequest)
    val decision = DefaultDecisionPolicy(sdk.reAttributionTimeFrame).decide(timestamps).merge(RetargetingDecider(deepLink).decide(timestamps))
    val stored = database.call<AttributionResponse?>(ContextRequestFactory(context)::createRequest)
    if (!decision.isFetchAttribution && stored != null) {
        tracker.setIdentifiers(stored.uuid, database.installId())
        return stored
    }
    val request = object : DeviceInfoProvider {
        override suspend fun run(): Any = requestAttribution(context, sdk, decision, deepLink, stored)
    }
    val delay = sdk.attributionRetryDelaySeconds
    try {
        return RetryingTask(request, context, tracker, HttpRetryPolicy.getInstance(), "Attribution", delay, delay).run() as AttributionResponse
    } catch (error: Throwable) {
        deepLink?.reject(error)
        throw error
    }
}

private suspend fun requestAttribution(
    context: Context,
    sdk: BelriZaSdkImpl,
    decision: AttributionDecision,
    deepLink: DeepLinkParameters?,
    stored: AttributionResponse?,
): AttributionResponse {
    val database = sdk.database
    val advertiserIdFuture = sdk.advertiserIdFuture()
    val advertiser = advertiserIdFuture.await() as AdvertiserIdInfo
    val claims = ClaimSet()
    if (decision.shouldClaim(false)) {
        coroutineScope {
            IpProtocol.values().map { protocol ->
                async {
                    withTimeoutOrNull(decision.claimsTimeout) {
                        runCatching { IpClaimFetcher(context, advertiserIdFuture, sdk.transport, sdk, protocol).fetch() }.getOrNull()
                    }
                }
            }.forEach { claims.addClaim(it.await()) }
        }
    }
    claims.close()
    val referrerBundle = deepLink?.let { Bundle().apply { putString("install_referrer", it.uri) } }
    val referrer = runCatching { InstallReferrerProvider(context, referrerBundle, sdk).fetchReferrer() }.getOrNull()
    val appInfo = AppInfoProvider.getInstance()
    val installId = database.installId()
    val payload = PayloadFactory(
        context, appInfo, database.call<String?>(GetUserIdRequestFactory::createRequest), sdk.identity.trackingEnabled && !advertiser.limitAdTracking,
        advertiser.advertiserId, appInfo.getAndroidId(context), claims, referrer?.installReferrer, referrer, installId.toString(),
        sdk.sessionId, stored?.uuid,
    ).buildPayload()
    val formatter = DateFormatter()
    val json = awaitPromise { promise ->
        sdk.transport.postAttribution(context, payload.toJson(formatter).toString(), advertiser.advertiserId, promise)
    } as JSONObject
    val response = ServerSessionResponse(json, formatter)
    val attribution = AttributionResponse(json)
    val sdkConfig = response.sdkConfig?.toJson(formatter)?.toString()
    database.call<Unit> { Command.SetAttributionFinished(context, attribution, response.user.testGroup, sdkConfig, it) }
    response.retargeting?.testGroup?.let { database.call<Unit>(IntegerRequestFactory(it)::createRequest) }
    response.sdkConfig?.let { sdk.records.config = it }
    sdk.setIdentifiers(response.user.uuid, installId)
    deepLink?.resolve(ValidateResultImpl(attribution, deepLink.takeIf { response.retargeting != null }, null, response.sdkConfig, decision.isRetargetingOnly))
    return attribution
}
