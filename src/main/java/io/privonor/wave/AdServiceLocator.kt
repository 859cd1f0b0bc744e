package io.privonor.wave

import android.app.Application
import com.squareup.wire.GrpcClient
import com.squareup.wire.toHttpUrl
import okhttp3.OkHttpClient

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

        GrpcClient.Builder().client(interceptedClient).baseUrl("https://api.ads.example".toHttpUrl()).build()
    }

    /**
     * Passes `true` to `SdkHeaderInterceptor`. Of the service clients here, only `userClient` uses
     * it.
     */
    val grpcClientSecure: GrpcClient by lazy {
        val interceptedClient = httpClient.newBuilder()
            .addInterceptor(SdkHeaderInterceptor(eventRepository, true))
            .build()

        GrpcClient.Builder().client(interceptedClient).baseUrl("https://api.ads.example".toHttpUrl()).build()
    }

    val configGrpcService: ConfigServiceClient by lazy {
        GrpcConfigServiceClient(grpcClient)
    }

    val rpcClient: BillingServiceClient by lazy {
        GrpcBillingServiceClient(grpcClient)
    }

    val clientService: ImpressionServiceClient by lazy {
        GrpcImpressionServiceClient(grpcClient)
    }

    val gatewayClient: GatewayServiceClient by lazy {
        GrpcGatewayServiceClient(grpcClient)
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

    val dataCollector: WrapperInfo by lazy {
        WrapperInfo(contextStore)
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

    val keyValueStore: MraidEngine by lazy {
        MraidEngine(applicationContext)
    }

    val connectivityMonitor: RetryExecutor by lazy {
        createConnectivityMonitor()
    }

    val lifecycleObserver: AdapterRegistry by lazy {
        createLifecycleObserver()
    }

    val notifier: AppNotifier by lazy { AppNotifier(applicationContext, contextStore) }

    val sessionCoordinator: AdResponseFactory by lazy {
        AdResponseFactory(eventRepository, appPreferences, dataCollector)
    }

    val offerRepository: AdRepository by lazy {
        AdRepository(configGrpcService, eventRepository, dataCollector, installTracker, connectivityMonitor)
    }

    val httpClient: OkHttpClient by lazy {
        createHttpClient()
    }

    val requestQueue: HttpCall by lazy {
        HttpCall(applicationContext, httpClient)
    }

    val installTracker: ConsentManager by lazy {
        ConsentManager(applicationContext, userClient, consentStorage, requestQueue, trackerClient)
    }

    val eventLog: UserRepository by lazy { UserRepository(contextStore) }

    val contextStore: ProgrammaticRefPrefs by lazy {
        ProgrammaticRefPrefs(applicationContext)
    }

    val purchaseManager: PendingBillingRequests by lazy {
        PendingBillingRequests(sessionCoordinator, rpcClient, trackerClient, connectivityMonitor, contextStore, configProvider, createTracker("billing"))
    }

    val configProvider: AdShowNotifier by lazy {
        createConfigProvider()
    }

    val deviceInfo: NotifyRepository by lazy {
        NotifyRepository(configProvider)
    }

    val adsController: BannerAdHandler by lazy {
        BannerAdHandler(offerRepository, eventRepository, deviceInfo, lifecycleObserver, trackerClient, syncService, eventTracker, configProvider, activityLifecycleHandler)
    }

    val syncService: BannerViewHandler by lazy {
        createSyncService()
    }

    val bannerManager: AdManager2 by lazy {
        AdManager2(applicationContext, offerRepository, eventRepository, deviceInfo, lifecycleObserver, trackerClient, purchaseManager, installTracker, configProvider)
    }

    val consentStorage: ConsentStorage by lazy {
        ConsentStorage(applicationContext)
    }

    val activityLifecycleHandler: ActivityLifecycleHandler by lazy {
        createActivityLifecycleHandler()
    }

    val userProfile by lazy {
        createUserProfile()
    }

    val adapterFactory: AdStateTracker by lazy {
        AdStateTracker(configProvider, activityLifecycleHandler, userProfile, impressionTracker, trackerClient)
    }

    val cacheRepository: ActivityTracker by lazy {
        ActivityTracker(activityLifecycleHandler, trackerClient)
    }

    val eventTracker: EventTracker by lazy {
        EventTracker(eventClient, requestQueue, sessionCoordinator, createTracker("event"))
    }

    val impressionTracker: AdInspector by lazy {
        AdInspector(sessionCoordinator, clientService, connectivityMonitor)
    }

    val dispatcher: GatewayDispatcher by lazy {
        GatewayDispatcher(sessionCoordinator, gatewayClient, connectivityMonitor)
    }

    val adTrackingHandler: TrackingHandler by lazy {
        AdTrackingHandler(s2sTracker, purchaseManager, eventTracker)
    }

    val bridge: ConsentDialogController by lazy {
        ConsentDialogController(cacheRepository, dispatcher, trackerClient)
    }

    val s2sTracker: ViewTracker by lazy {
        ViewTracker(analyticsClient, sessionCoordinator, trackerClient, createTracker("s2s"))
    }

    val sessionTracker: BannerAdController by lazy {
        BannerAdController(applicationContext, syncService, trackerClient, adTrackingHandler)
    }

    /**
     * Not cached: every call returns a new `AuctionIdStore` over the shared `contextStore`.
     * Billing, event and s2s each pass their own prefix.
     */
    fun createTracker(prefix: String) = AuctionIdStore(prefix, contextStore)

}
