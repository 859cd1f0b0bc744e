package io.belriza

import android.app.Activity
import android.net.ConnectivityManager
import io.belriza.data.AttributionResponse
import io.belriza.data.EventDatabase
import io.belriza.data.EventStore
import io.belriza.exceptions.InvalidFieldException
import io.belriza.future.ResolvedFuture
import io.belriza.internal.DateFormatter
import io.belriza.log.CompositeLogger
import io.belriza.tasks.DeviceInfoProvider
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import io.belriza.data.Event as StoredEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The SDK that the game builds. It stores the game's events for upload, keeps the user's ids, and
 * counts sessions from the activities' resumes and pauses. Its data lives in [EventDatabase];
 * work that waits for the database runs on the SDK's coroutines, and each command is sent before
 * the call that makes it returns. On start it attributes the install (see [attribute]), starts the
 * upload loop ([PublishEventQueue]) and the ad SDKs' hooks ([IntegrationManager]), and reports the
 * crashes of earlier runs. As a [Logger] (the [EventTracker] that its parts log to) it logs to the
 * game's logger and keeps metrics and log lines for upload ([RecordLogger]).
 */
internal class BelriZaSdkImpl private constructor(builder: BelriZaSdkBuilder, internal val records: RecordLogger, sdkLogger: Logger) :
    BaseBelriZaSdk(builder.context, sdkLogger), EventTracker, Logger by sdkLogger {
    constructor(builder: BelriZaSdkBuilder) : this(builder, RecordLogger(EventDatabase.get(builder.context)))

    private constructor(builder: BelriZaSdkBuilder, records: RecordLogger) :
        this(builder, records, CompositeLogger(CompositeLogger(BelriZa.defaultLogger, builder.logger), records))

    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, error -> logger.error("SDK task failed", error) },
    )
    internal val database = EventDatabase.get(context)
    internal val eventStore = EventStore(DateFormatter(), builder.platformType, database, logger)
    private val timeTracker = EventTimeTracker(context)
    private val inactivityTimeFrame = builder.inactivityTimeFrame
    internal val identity = builder.identity.build()
    private val environment = Environment(context)
    internal val transport = NetworkRequest(environment, builder.apiToken, HttpClient())
    internal val attributionRetryDelaySeconds = builder.attributionRetryDelaySeconds.toInt()
    internal val reAttributionTimeFrame = builder.reAttributionTimeFrame
    /** The app's version, looked up on first use (start): an update restarts the process, so it stays. */
    internal val appVersion by lazy { ApplicationVersion.of(context) }
    private val builder = builder
    private val advertiserIdCache = AdvertiserIdFutureCache()
    private val uploads = PublishEventQueue(this, scope)
    private val integrations = IntegrationManager(this)
    private val crashReporter = CrashReporter(context, logger, DateFormatter())
    private val registrations = CopyOnWriteArrayList<ActivityRegistration>()
    private var connectivity: ConnectivityObserver? = null

    @Volatile
    internal var sessionId: String? = null

    @Volatile
    private var pausedAt = 0L

    /** The deep link that opened the app last, until its attribution has validated it. */
    @Volatile
    internal var deepLink: DeepLinkParameters? = null

    @Volatile
    private var attributionHolder = AttributionFutureHolder()

    @Volatile
    private var attribution: AsyncFuture? = null

    /** Takes on the ids that the builder was given. */
    fun initialize(builder: BelriZaSdkBuilder) {
        identity.userId?.let { setCustomUserId(it) }
        identity.firebaseAppInstanceId?.let { setFirebaseAppInstanceId(it) }
    }

    /** Stores uncaught crashes for the next start's report, then hands them on to the earlier handler. */
    fun installUncaughtExceptionHandler() {
        crashReporter.installUncaughtHandler()
    }

    /**
     * Notes an app update, takes the stored remote config, attributes the install, starts the
     * uploads, the connectivity watch and the ad SDKs' hooks, reports earlier crashes, and starts a
     * session if the game's activity is already in front.
     */
    fun start() {
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            val previous = database.call<ApplicationVersion?>(VersionRequestFactory(appVersion)::createRequest)
            if (previous != null && previous != appVersion) {
                logger.info("App updated", LoggerFields().with("from", previous.toString()).with("to", appVersion.toString()))
            }
            database.call<String?>(GetSdkConfigRequestFactory::createRequest)?.let { records.config = RemoteConfig(JSONObject(it)) }
        }
        attribute()
        uploads.start()
        val observer = if (builder.enableBroadcastReceiver) {
            NetworkChangeReceiver(context)
        } else {
            NetworkConnectivityMonitor(context.getSystemService(ConnectivityManager::class.java)!!)
        }
        observer.subscribe { connected -> if (connected) flush() }
        connectivity = observer
        startIntegrations()
        crashReporter.sendPreviousCrashes()
        BelriZa.activityTracker?.currentActivity?.let { onActivityResumed(it) }
    }

    private fun startIntegrations() {
        scope.launch {
            submit(AppLovinUserIdSetter(context, logger, getUserId(), integrations))
            if (builder.ironSourceIntegration) {
                val userId = builder.ironSourceCustomUserId ?: when (builder.ironSourceUserIdSource) {
                    UserIdSource.INSTALL_ID -> database.installId().toString()
                    else -> database.call<String?>(GetUserIdRequestFactory::createRequest)
                }
                integrations.integrateIronSource(userId)
            }
            if (builder.firebaseIntegration) {
                integrations.integrateFirebase()
            }
            integrations.integratePrivonor()
            integrations.integrateAdColony()
            integrations.integrateChartboost(context)
            integrations.integrateUnity(context)
        }
    }

    /** Stops the SDK, so that the next build makes a new one; the database answers what it was sent, then closes. */
    override fun close() {
        SdkInstanceHolder.clearInstance(this)
        crashReporter.pause()
        uploads.stop()
        connectivity?.shutdown()
        integrations.close()
        registrations.forEach { it.close() }
        scope.cancel()
        eventStore.close()
    }

    override fun trackEvent(event: Event) {
        if (!InputValidator.isValidKey(event.name) || !validDimensions(event.dimensions)) {
            logger.error("Event refused: invalid name or dimensions", LoggerFields().with("event", event.name))
            return
        }
        if (!records.keepsEvent(event.name, event.dimensions)) {
            return
        }
        crashReporter.addBreadcrumb(Breadcrumb("event " + event.name))
        // The end of a level gets the time that the level was played, in milliseconds, as its value.
        val duration = timeTracker.stopEvent(event)
        val stored = StoredEvent(
            UUID.randomUUID(), event.name, event.dimensions,
            if (duration >= 0) duration else event.value, if (duration >= 0) "ms" else event.unit,
            sessionId, Date(System.currentTimeMillis()),
        )
        scope.launch(start = CoroutineStart.UNDISPATCHED) { eventStore.saveEvent(stored) }
    }

    override fun setCustomUserId(customUserId: String) {
        try {
            UserIdentity.Builder().setUserId(customUserId)
        } catch (error: InvalidFieldException) {
            logger.error("Custom user id refused", error)
            return
        }
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            database.call<Unit>(SetUserIdRequestFactory(customUserId)::createRequest)
            upload(customUserId, Environment.Route.CUSTOM_USER_ID, { installId -> UserIdentityPayload(installId.toString(), customUserId) }) { installId, id, future ->
                UploadFutureRegistry.registerUserFuture(installId, id, future)
            }
        }
    }

    override fun setFirebaseAppInstanceId(firebaseAppInstanceId: String) {
        try {
            UserIdentity.Builder().setFirebaseAppInstanceId(firebaseAppInstanceId)
        } catch (error: InvalidFieldException) {
            logger.error("Firebase app instance id refused", error)
            return
        }
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            upload(firebaseAppInstanceId, Environment.Route.FIREBASE_ID, { FirebaseIdentityPayload(userUuidFuture().await().toString(), firebaseAppInstanceId) }) { installId, id, future ->
                UploadFutureRegistry.registerFirebaseFuture(installId, id, future)
            }
        }
    }

    override fun getUserId(): AsyncFuture = future { database.call<String?>(GetUserIdRequestFactory::createRequest) }

    override fun getInstallId(): AsyncFuture = future { database.installId() }

    override fun getAttribution(): AsyncFuture = attribution ?: attribute()

    override fun getDeepLink(): AsyncFuture = deepLink?.validate() ?: ResolvedFuture(null)

    override fun createShortLink(channel: String?): AsyncFuture =
        submit(ShortLinkTask(context, environment, logger, builder.urlShortener, getUserId(), channel))

    override fun onActivityResumed(activity: Activity) {
        val now = System.currentTimeMillis()
        if (sessionId == null || pausedAt > 0 && now - pausedAt > inactivityTimeFrame) {
            val session = UUID.randomUUID().toString()
            sessionId = session
            logger.info("Session started", LoggerFields().with("sessionId", session))
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                database.call<Unit>(LongChannelRequestFactory(now)::createRequest)
            }
        }
        pausedAt = 0
        timeTracker.onStart()
        crashReporter.resume()
        // A deep link that opened the app re-attributes the install, as retargeting.
        DeepLinkParameters.fromIntent(activity.intent)?.let { link ->
            if (link.uri != deepLink?.uri) {
                deepLink = link
                attributionHolder = AttributionFutureHolder()
                attribute()
            }
        }
    }

    override fun onActivityPaused() {
        pausedAt = System.currentTimeMillis()
        timeTracker.onStop()
        crashReporter.pause()
        flush()
    }

    /** Uploads what waits, after the upload loop's flush delay. */
    override fun flush() {
        scope.launch { uploads.delayedFlush() }
    }

    /** The server's id of the user, once the attribution has answered. */
    override fun setIdentifiers(uuid: UUID, installId: UUID) {
        logger.debug("Attributed", LoggerFields().with("uuid", uuid.toString()).with("installId", installId.toString()))
    }

    override fun getLogger(): Logger = logger

    override fun submit(task: DeviceInfoProvider): AsyncFuture = future { task.run() }

    override fun addActivityRegistration(registration: ActivityRegistration) {
        registrations += registration
    }

    /**
     * Tracks the impression as the event "jt_ad_impression": its revenue as the value, in its
     * currency as the unit, and its fields (and [dimensions]) as dimensions.
     */
    override fun publishAdImpression(impression: AdImpression, dimensions: Map<String, String>): Boolean {
        val revenue = impression.revenue
        if (impression.format.isNullOrEmpty() || impression.name.isNullOrEmpty() || revenue != null && revenue.amount < 0) {
            return false
        }
        val fields = mapOf(
            "jt_ad_format" to impression.format, "jt_ad_sdk" to impression.name, "jt_ad_network" to impression.network,
            "jt_ad_placement" to impression.placement, "jt_ad_instance" to impression.instanceName, "jt_ad_bundle_id" to impression.bundleId,
            "jt_ad_segment" to impression.segmentName, "jt_ad_test_group" to impression.testGroup,
        ).filterValues { it != null }.mapValues { it.value!! } + dimensions
        if (!validDimensions(fields)) {
            return false
        }
        trackEvent(Event("jt_ad_impression", fields, revenue?.amount ?: 0.0, revenue?.currency))
        return true
    }

    /** Whether every key and value of [dimensions] is one that InputValidator lets through. */
    private fun validDimensions(dimensions: Map<String, String>): Boolean =
        dimensions.all { (key, value) -> InputValidator.isValidKey(key) && InputValidator.isValidDimensionValue(key, value) }

    internal fun advertiserIdFuture(): AsyncFuture =
        advertiserIdCache.getOrCreateAdvertiserIdFuture(context, this, ResolvedFuture(identity.trackingId), null, this, null)

    /** The user's id that the attribution gave, under which the events are uploaded. */
    internal fun userUuidFuture(): AsyncFuture = TransformingFuture(getAttribution()) { (it as AttributionResponse).uuid }

    /** Attributes the install (AttributionFutureHolder, internal.AttributionRequest); a failure becomes an AttributionException. */
    private fun attribute(): AsyncFuture {
        val holder = attributionHolder
        return future {
            try {
                holder.fetchFuture(context, this, this).await()
            } catch (error: Throwable) {
                throw AttributionException(error)
            }
        }.also { attribution = it }
    }

    /**
     * Uploads one of the user's ids, once at a time per install id and [id]: while the same upload
     * runs, no second one starts.
     */
    private suspend fun upload(
        id: String,
        route: Environment.Route,
        body: suspend (UUID) -> JsonPayload2,
        register: (UUID, String, AsyncFuture) -> AsyncFuture?,
    ) {
        val upload = DeferredFuture()
        val installId = database.installId()
        if (register(installId, id, upload) != null) {
            return
        }
        upload.registerPromiseCallback(object : Promise {
            override fun resolve(value: Any?) {
                logger.debug("User id uploaded", LoggerFields().with("route", route.name))
            }

            override fun reject(exception: Throwable) {
                logger.warn("Upload of the user's id failed", exception)
            }
        })
        try {
            transport.post(context, route, body(installId), null, null, upload)
        } catch (error: Throwable) {
            upload.reject(error)
        }
    }

    /** Runs [task] on the SDK's coroutines; the future gets its result. */
    private fun future(task: suspend () -> Any?): AsyncFuture {
        val future = DeferredFuture()
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                future.resolve(task())
            } catch (error: Throwable) {
                future.reject(error)
            }
        }
        return future
    }
}
