package io.privonor.wave

import com.squareup.wire.GrpcCall
import com.squareup.wire.GrpcClient
import com.squareup.wire.GrpcMethod
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Service
import io.privonor.wave.api.config.service.v1.Config
import io.privonor.wave.api.config.service.v1.ConfigRequest

// The SDK's gRPC services, each an interface and its client over Wire's GrpcClient. Every call
// builds a new GrpcCall, which runs once.

/** The config service: the SDK's config, with its consent (TCF) section. */
interface ConfigServiceClient : Service {
    fun requestConfig(): GrpcCall<ConfigRequest, Config>
}

class GrpcConfigServiceClient(private val client: GrpcClient) : ConfigServiceClient {
    override fun requestConfig(): GrpcCall<ConfigRequest, Config> = client.newCall(
        GrpcMethod(
            path = "/config.service.v1.ConfigService/RequestConfig",
            requestAdapter = ConfigRequest.ADAPTER,
            responseAdapter = Config.ADAPTER,
        ),
    )
}

/** The config service over the channel that also names the publisher. */
typealias UserServiceClient = ConfigServiceClient
typealias GrpcUserServiceClient = GrpcConfigServiceClient
typealias ConfigService = ConfigServiceClient

/** The event tracker: one call a tracking event. */
interface EventClient : Service {
    val notifyCall: GrpcCall<AdProtocol, Unit>

    fun trackEvent(): GrpcCall<AdProtocol, Unit> = notifyCall
}

typealias EventServiceClient = EventClient
typealias GrpcEventServiceClient = EventTrackerGrpcClient

/** The server-to-server tracker of clicks and views. */
interface ClickServiceClient : Service {
    fun clickCall(): GrpcCall<ClickRequest, ClickResponse>

    fun viewCall(): GrpcCall<ViewRequest, Unit>
}

class GrpcClickServiceClient(private val client: GrpcClient) : ClickServiceClient {
    override fun clickCall(): GrpcCall<ClickRequest, ClickResponse> = client.newCall(
        GrpcMethod(
            path = "/s2s_wrapper.service.v1.S2SWrapperService/Click",
            requestAdapter = ClickRequest.ADAPTER,
            responseAdapter = ClickResponse.ADAPTER,
        ),
    )

    override fun viewCall(): GrpcCall<ViewRequest, Unit> = client.newCall(
        GrpcMethod(
            path = "/s2s_wrapper.service.v1.S2SWrapperService/View",
            requestAdapter = ViewRequest.ADAPTER,
            responseAdapter = ProtoAdapter.EMPTY,
        ),
    )
}

typealias AnalyticsServiceClient = ClickServiceClient
typealias GrpcAnalyticsServiceClient = GrpcClickServiceClient

/** The SSP: one ad request, answered with the winning bid. */
interface SspServiceClient : Service {
    fun requestAd(): GrpcCall<RequestAdRequest, RequestAdResponse>
}

class GrpcSspServiceClient(private val client: GrpcClient) : SspServiceClient {
    override fun requestAd(): GrpcCall<RequestAdRequest, RequestAdResponse> = client.newCall(
        GrpcMethod(
            path = "/ssp.service.v1.SspService/RequestAd",
            requestAdapter = RequestAdRequest.ADAPTER,
            responseAdapter = RequestAdResponse.ADAPTER,
        ),
    )
}

/** The billing tracker: one notice a billed impression (its burl). */
interface BillingServiceClient : Service {
    fun trackBilling(): GrpcCall<AuctionRequest, Unit>

    fun sendBurl(): GrpcCall<AuctionRequest, Unit> = trackBilling()
}

class GrpcBillingServiceClient(private val client: GrpcClient) : BillingServiceClient {
    override fun trackBilling(): GrpcCall<AuctionRequest, Unit> = client.newCall(
        GrpcMethod(
            path = "/billing_tracker.service.v1.BillingTrackerService/Notify",
            requestAdapter = AuctionRequest.ADAPTER,
            responseAdapter = ProtoAdapter.EMPTY,
        ),
    )
}

typealias BillingTrackerServiceClient = BillingServiceClient

/** The gateway of external events: events of ads that the SDK did not serve (a mediating network's click). */
interface GatewayServiceClient : Service {
    fun sendEvent(): GrpcCall<ExternalEventRequest, Unit>
}

class GrpcGatewayServiceClient(private val client: GrpcClient) : GatewayServiceClient {
    override fun sendEvent(): GrpcCall<ExternalEventRequest, Unit> = client.newCall(
        GrpcMethod(
            path = "/external_events.service.v3.ExternalEventService/SendEvent",
            requestAdapter = ExternalEventRequest.ADAPTER,
            responseAdapter = ProtoAdapter.EMPTY,
        ),
    )
}
