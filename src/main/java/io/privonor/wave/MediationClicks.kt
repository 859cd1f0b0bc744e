package io.privonor.wave

import android.content.res.Resources
import android.os.Build
import com.squareup.wire.GrpcCall
import okio.ByteString

// The clicks on the ads of the networks that mediate beside the SDK (ConfigHolder's monitor,
// IntentClickHandler): the classes and members as those files name them, joined to this version's,
// and the few parts the tree had not.

typealias ClickEvent = ExternalEventRequest
typealias ClickData = ExternalEventAdditionalInfo
typealias ClickInfo = ExternalEventAdditionalInfo.ClickInfo
typealias MediationInfo = ExternalEventAdditionalInfo.MediationInfo
typealias ClickErrorHandler = SendEventErrorHandler
typealias ClickFailureCallback = ErrorCallbackWrapper
typealias Sdk = SDK
internal typealias TimestampFactory = TimeUtils

internal fun TimeUtils.now(): Timestamp = nowTimestamp()

/** The activity monitor under the name [SharedConfig] reads. */
val ConfigHolder.config: Any get() = monitor

/**
 * Sends the external events (a click on a mediating network's ad) to the gateway service: their
 * tracking parameters come from [trackingFactory], and [requestQueue] sends them with its retries.
 */
class GatewayDispatcher(
    val trackingFactory: AdResponseFactory,
    val gatewayClient: GatewayServiceClient,
    val requestQueue: RetryExecutor,
)

/**
 * One call of the request queue: its [message], the [execute] that makes its gRPC call, and who
 * hears its answer ([onSuccess]) or, after the retries, its failure ([onFailure]).
 */
class QueuedRequest<S : Any, R : Any>(
    message: S,
    execute: () -> GrpcCall<S, R>,
    onSuccess: (R) -> Unit,
    onFailure: (Unit, Exception?) -> Unit,
) : InspectCall<S, R>(message, execute, callback = { response, error ->
    if (error == null && response != null) onSuccess(response) else onFailure(Unit, error)
})

/** Sends [request] on a worker, with the queue's retries. */
fun <S : Any, R : Any> RetryExecutor.enqueue(request: InspectCall<S, R>) = executeWithRetry(request)

/** The gateway call of an external event. */
class ClickRequestCall(private val dispatcher: GatewayDispatcher) : () -> GrpcCall<ExternalEventRequest, Unit> {
    override fun invoke(): GrpcCall<ExternalEventRequest, Unit> = dispatcher.gatewayClient.sendEvent()
}

object ClickResponseHandler : (Unit) -> Unit {
    override fun invoke(response: Unit) = PrivonorLogger.logMessage("Click event sent")
}

/** Hands a failure to its callback, as a task for a worker. */
class ErrorNotifier(private val callback: (Exception) -> Unit, private val exception: Exception) : () -> Unit {
    override fun invoke() = callback(exception)
}

/**
 * The device, app and SDK facts of an event that no ad response of the SDK's own carries, read when
 * the event is built. This version's device message (OpenRTB) holds the OS, the screen and the
 * network itself: [os] and [screen] are those parts of it, and the joined [TrackingParameters] form
 * puts them in the device.
 */
class EventDeviceInfo(private val factory: AdResponseFactory) {
    fun app(): App = factory.metadataRepository.getAppInfo()

    fun device(): Device = factory.metadataRepository.getDeviceInfo()

    fun os(): Device = Device(os = "Android", osVersion = Build.VERSION.RELEASE)

    fun screen(): Device = Resources.getSystem().displayMetrics.let { Device(width = it.widthPixels, height = it.heightPixels) }

    fun connectivity(): ConnectionType = factory.deviceUtil.getConnectionType()

    /** The device's connection type is already this version's network message. */
    fun toNetwork(connectionType: ConnectionType): ConnectionType = connectionType
}

val AdResponseFactory.deviceInfo: EventDeviceInfo get() = EventDeviceInfo(this)
val AdResponseFactory.networkMapper: EventDeviceInfo get() = EventDeviceInfo(this)
val AdResponseFactory.sdkInfo: SDK get() = metadataRepository.getSdkInfo()

/** The SDK under the names of the other version's message: its name is its app key (hash). */
fun SDK.name(): String = hash
fun SDK.version(): String? = version

/**
 * The tracking parameters of an event that no ad response carries: no auction or campaign of the
 * SDK's own, the device with its [os], [screen] and [network] parts, and the user of [ids].
 */
operator fun TrackingParameters.Companion.invoke(
    device: Device,
    os: Device,
    screen: Device,
    network: ConnectionType,
    session: Session,
    app: App,
    placement: Placement?,
    sdk: SDK,
    ids: User,
) = TrackingParameters(
    auction = TrackingParameters.Auction("", "", "", "", null, ByteString.EMPTY),
    sdk = sdk,
    session = session,
    user = ids,
    device = device.copy(os = os.os, osVersion = os.osVersion, width = screen.width, height = screen.height, connectionType = network),
    campaign = TrackingParameters.Campaign(),
    app = app,
    placement = placement,
)

/** The ids of an event: this version's user message has a place for the user's id alone. */
@Suppress("FunctionName", "UNUSED_PARAMETER")
fun TrackingParameters.Companion.Identifiers(userId: String, vararg otherIds: Any?): User = User(userId = userId)

@Suppress("FunctionName")
fun TrackingParameters.Companion.Session(sessionId: String?): Session = Session(id = sessionId)

/**
 * A mediating network's impression as the click handler reads it: its format, and the SDK's user
 * and session that saw it. The networks' impression data carry no app id or campaign here.
 */
val ImpressionData.adFormat: AdFormat? get() = placementType
val ImpressionData.userId: String? get() = AdServiceLocator.eventLog.getUserId()
val ImpressionData.sessionId: String? get() = AdServiceLocator.eventRepository.getSessionInfo().id
val ImpressionData.appId: String? get() = null
val ImpressionData.campaignId: String? get() = null
