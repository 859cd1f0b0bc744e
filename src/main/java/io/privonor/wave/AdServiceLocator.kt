package io.privonor.wave

import android.app.Application
import com.squareup.wire.GrpcClient
import io.privonor.HostProvider
import okhttp3.OkHttpClient
import okhttp3.Protocol

/**
 * Holds the SDK's shared services. Each one is built on first access through a synchronized
 * `lazy`, so it is created once even across threads. Most of them reach `applicationContext`, so
 * `initialize` must run before they are used.
 */
object AdServiceLocator {

    @Volatile private var _applicationContext: Application? = null

    /**
     * Runs once, when the object is first referenced, which can be before `initialize`. The
     * startup task goes to a worker so the calling thread is not blocked.
     */
    init {
        runOnWorker { createStartupTask() }
    }

    /**
     * Once a context is stored, later calls leave it unchanged.
     */
    fun initialize(app: Application) {
        if (_applicationContext == null) {
            synchronized(this) { _applicationContext = app }
        }
    }

    /**
     * Throws until `initialize` has run. A `lazy` whose initializer throws stays uninitialized and
     * retries on its next access.
     */
    val applicationContext: Application
        get() = _applicationContext
            ?: throw UninitializedPropertyAccessException("lateinit property applicationContext has not been initialized")


    val isInitialized: Boolean get() = _applicationContext != null

    // The locator under the call forms its users have: as an instance, isInitialized as a call,
    // and the error reporter, which is sessionManager.
    val instance: AdServiceLocator
        get() = this

    @JvmName("isInitializedNow")
    fun isInitialized(): Boolean = isInitialized

    val errorReporter: ErrorReporter
        get() = sessionManager

    fun errorReporter(): ErrorReporter = sessionManager

    @JvmName("errorReporterNow")
    fun getErrorReporter(): ErrorReporter = sessionManager

    /** The backend's host, as the debug environment setting picks it (the gRPC clients' base URL), resolved once. */
    private val apiHost: String by lazy { HostProvider(applicationContext).host("https://api.ads.example") }

    val trackerClient: SentryReport by lazy {
        SentryErrorReporter(sessionManager)
    }

    /**
     * Built from `httpClient.newBuilder()`, so it shares that client's connection pool and
     * dispatcher. It differs from `grpcClientSecure` only in the interceptor's flag; both use the
     * same base URL.
     */
    val grpcClient: GrpcClient by lazy {
        val interceptedClient = httpClient.newBuilder()
            .addInterceptor(SdkHeaderInterceptor(eventRepository, false))
            .build()

        GrpcClient.Builder().client(interceptedClient).baseUrl(apiHost).build()
    }

    /**
     * Passes `true` to `SdkHeaderInterceptor`. Of the service clients here, only `userClient` uses
     * it.
     */
    val grpcClientSecure: GrpcClient by lazy {
        val interceptedClient = httpClient.newBuilder()
            .addInterceptor(SdkHeaderInterceptor(eventRepository, true))
            .build()

        GrpcClient.Builder().client(interceptedClient).baseUrl(apiHost).build()
    }

    val configGrpcService: ConfigServiceClient by lazy {
        GrpcConfigServiceClient(grpcClient)
    }

    val eventClient: EventServiceClient by lazy {
        GrpcEventServiceClient(grpcClient)
    }

    val analyticsClient: AnalyticsServiceClient by lazy {
        GrpcAnalyticsServiceClient(grpcClient)
    }

    val userClient: UserServiceClient by lazy {
        GrpcUserServiceClient(grpcClientSecure)
    }

    val appPreferences: DeviceInfoCollector2 by lazy {
        DeviceInfoCollector2(applicationContext)
    }

    val sessionManager: ErrorReporter by lazy {
        ErrorReporter(applicationContext, eventRepository, eventLog, appPreferences, requestQueue, contextStore)
    }

    val eventRepository: AdCacheManager by lazy {
        AdCacheManager(applicationContext, notifier, appPreferences, eventLog, contextStore, lifecycleObserver)
    }

    val notifier: AppNotifier by lazy { AppNotifier(applicationContext, contextStore) }

    val httpClient: OkHttpClient by lazy {
        createHttpClient()
    }

    val requestQueue: HttpCall by lazy {
        HttpCall(applicationContext, httpClient)
    }

    val eventLog: UserRepository by lazy { UserRepository(contextStore) }

    val contextStore: ProgrammaticRefPrefs by lazy {
        ProgrammaticRefPrefs(applicationContext)
    }

    val activityLifecycleHandler: ActivityLifecycleHandler by lazy {
        createActivityLifecycleHandler()
    }

    val installTracker: ConsentManager by lazy {
        ConsentManager(applicationContext, userClient, consentStorage, requestQueue, trackerClient)
    }

    /** The consent manager under the ad screen's name. */
    val consentManager: ConsentManager get() = installTracker

    val consentStorage: ConsentStorage by lazy {
        ConsentStorage(applicationContext)
    }

    /** The SSP, which the ad requests go to. */
    val sspClient: SspServiceClient by lazy {
        GrpcSspServiceClient(grpcClient)
    }

    val rpcClient: BillingServiceClient by lazy {
        GrpcBillingServiceClient(grpcClient)
    }

    internal val dataCollector: WrapperInfo by lazy {
        WrapperInfo(contextStore)
    }

    internal val keyValueStore: MraidEngine by lazy {
        MraidEngine(applicationContext)
    }

    val connectivityMonitor: RetryExecutor by lazy {
        createConnectivityMonitor()
    }

    val lifecycleObserver: AdapterRegistry by lazy {
        createLifecycleObserver()
    }

    val sessionCoordinator: AdResponseFactory by lazy {
        AdResponseFactory(eventRepository, appPreferences, dataCollector)
    }

    val offerRepository: AdRepository by lazy {
        AdRepository(sspClient, eventRepository, dataCollector, installTracker, connectivityMonitor)
    }

    internal val purchaseManager: PendingBillingRequests by lazy {
        PendingBillingRequests(sessionCoordinator, rpcClient, trackerClient, connectivityMonitor, contextStore, configProvider, createTracker("billing"))
    }

    internal val configProvider: AdShowNotifier by lazy {
        createConfigProvider()
    }

    internal val deviceInfo: NotifyRepository by lazy {
        NotifyRepository(configProvider)
    }

    internal val bannerManager: AdManager2 by lazy {
        AdManager2(applicationContext, offerRepository, eventRepository, deviceInfo, lifecycleObserver, trackerClient, purchaseManager, installTracker, configProvider)
    }

    val eventTracker: EventTracker by lazy {
        EventTracker(eventClient, requestQueue, sessionCoordinator, createTracker("event"))
    }

    /** The mediating networks' impressions (IronSource, AppLovin MAX). */
    val bridge: ConsentDialogController by lazy {
        ConsentDialogController(cacheRepository, dispatcher, trackerClient)
    }

    val gatewayClient: GatewayServiceClient by lazy {
        GrpcGatewayServiceClient(grpcClient)
    }

    val cacheRepository: ActivityTracker by lazy {
        ActivityTracker(activityLifecycleHandler, trackerClient)
    }

    val dispatcher: GatewayDispatcher by lazy {
        GatewayDispatcher(sessionCoordinator, gatewayClient, connectivityMonitor)
    }

    internal val s2sTracker: ViewTracker by lazy {
        ViewTracker(analyticsClient, sessionCoordinator, trackerClient, createTracker("s2s"))
    }

    /** The banners: their load, show and refresh, their views, their pages and their tracking. */
    internal val adsController: BannerAdHandler by lazy {
        BannerAdHandler(offerRepository, eventRepository, deviceInfo, lifecycleObserver, trackerClient, syncService, eventTracker, configProvider, activityLifecycleHandler)
    }

    val syncService: BannerViewHandler by lazy {
        createSyncService()
    }

    val adTrackingHandler: TrackingHandler by lazy {
        AdTrackingHandler(s2sTracker, purchaseManager, eventTracker)
    }

    val sessionTracker: BannerAdController by lazy {
        BannerAdController(applicationContext, syncService, trackerClient, adTrackingHandler)
    }

    /**
     * Not cached: every call returns a new `AuctionIdStore` over the shared `contextStore`.
     * Billing, event and s2s each pass their own prefix.
     */
    fun createTracker(prefix: String) = AuctionIdStore(prefix, contextStore)

    /**
     * The work of the SDK's start that needs no context: uncaught exceptions with a frame of the
     * SDK are reported from now on.
     */
    private fun createStartupTask() {
        if (Thread.getDefaultUncaughtExceptionHandler() !== CrashReporter) {
            CrashReporter.previousHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(CrashReporter)
        }
    }

    /**
     * Unpacks br and gzip bodies. A plain-http host (a local server) is spoken to in HTTP/2 without
     * TLS, as gRPC needs.
     */
    private fun createHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(DecompressionInterceptor())
        .apply {
            if (apiHost.startsWith("http:")) {
                protocols(listOf(Protocol.H2_PRIOR_KNOWLEDGE))
            }
        }
        .build()

    private fun createActivityLifecycleHandler() = ActivityLifecycleHandler()

    private fun createConnectivityMonitor() = RetryExecutor()

    private fun createLifecycleObserver() = AdapterRegistry()

    private fun createConfigProvider() = AdShowNotifier()

    private fun createSyncService() = BannerViewHandler()

    // The services under the call forms their users have.
    fun downloader(): HttpCall = requestQueue

    @JvmName("requestQueueNow")
    fun getRequestQueue(): HttpCall = requestQueue

    @JvmName("contextStoreNow")
    fun getContextStore(): ProgrammaticRefPrefs = contextStore

    @JvmName("applicationContextNow")
    fun getApplicationContext(): Application = applicationContext

    val sentryReporter: SentryReport
        get() = trackerClient

    val errorTracker: ErrorReporter
        get() = sessionManager

    /*
     * Parked for good: the inspection of the activity that shows a video ad (AdStateTracker), whose
     * AdInspector, ImpressionServiceClient and user profile are not in the tree; nothing starts it.

    val clientService: ImpressionServiceClient by lazy {
        GrpcImpressionServiceClient(grpcClient)
    }

    val userProfile by lazy {
        createUserProfile()
    }

    val adapterFactory: AdStateTracker by lazy {
        AdStateTracker(configProvider, activityLifecycleHandler, userProfile, impressionTracker, trackerClient)
    }

    val impressionTracker: AdInspector by lazy {
        AdInspector(sessionCoordinator, clientService, connectivityMonitor)
    }
     */
}
