/*
 * Creates, on first use, one adapter object per ad network from the services in
 * AdServiceLocator.instance, and hands them out by adapter type or by the provider named in an ad
 * response. Each adapter is a lazy property, so nothing is built until getAdapter,
 * getAdvancedBiddingAdapter or a direct read first touches it. Kotlin's default lazy builds each
 * one once, even across threads. Per-type settings live in adapterMap, and loadAdapter passes them
 * to the adapter, logging and reporting any failure instead of throwing.
 */
package io.privonor.wave

import io.privonor.wave.sdk.PrivonorAdapterListener
import io.privonor.wave.sdk.adapter.PrivonorAdaptersType
import java.util.concurrent.ConcurrentHashMap

class AdapterRegistry {
    /**
     * Reads the locator's services at the moment of first access, so services replaced in the
     * locator later are not seen by this instance.
     */
    val biddingAdapter: AdDependencies by lazy {
        AdServiceLocator.instance.run {
            AdDependencies(
                app = applicationContext,
                metadataRepository = eventRepository,
                parserRepo = ParserRepository(VideoMediaPicker(applicationContext, 0, 0, 0)),
                notifyRepository = deviceInfo,
                sentry = trackerClient,
                mraidEngine = AdServiceLocator.keyValueStore,
                bannerEngine = AdServiceLocator.sessionTracker,
                bannerViewHandler = syncService,
            )
        }
    }

    /**
     * Built the same way as biddingAdapter; this and the three adapters below take purchaseManager
     * and eventTracker in place of the parser repository and the keyValueStore and sessionTracker
     * services.
     */
    internal val videoAdapter: MintegralAdapter by lazy {
        AdServiceLocator.instance.run {
            MintegralAdapter(
                app = applicationContext,
                metadataRepository = eventRepository,
                billingRepository = purchaseManager,
                notifyRepository = deviceInfo,
                eventTrackingRepository = eventTracker,
                sentryReport = trackerClient,
                bannerViewHandler = syncService,
            )
        }
    }

    internal val rewardedAdapter: VungleAdapter by lazy {
        AdServiceLocator.instance.run {
            VungleAdapter(
                app = applicationContext,
                metadataRepository = eventRepository,
                billingRepository = purchaseManager,
                notifyRepository = deviceInfo,
                eventTrackingRepository = eventTracker,
                sentryReport = trackerClient,
                bannerViewHandler = syncService,
            )
        }
    }

    internal val splashAdapter: PangleAdapter by lazy {
        AdServiceLocator.instance.run {
            PangleAdapter(
                applicationContext = applicationContext,
                metadataRepository = eventRepository,
                billingRepository = purchaseManager,
                notifyRepository = deviceInfo,
                eventTrackingRepository = eventTracker,
                sentryReport = trackerClient,
                bannerViewHandler = syncService,
            )
        }
    }

    val fullscreenAdapter: MetaAdapter by lazy {
        AdServiceLocator.instance.run {
            MetaAdapter(
                applicationContext = applicationContext,
                metadataRepository = eventRepository,
                billingRepository = purchaseManager,
                notifyRepository = deviceInfo,
                eventTrackingRepository = eventTracker,
                sentryReport = trackerClient,
                bannerViewHandler = syncService,
            )
        }
    }

    /**
     * A ConcurrentHashMap accepts puts from any thread without an outside lock, and it rejects
     * null keys and values.
     */
    val adapterMap: MutableMap<PrivonorAdaptersType, AdapterInfo> by lazy {
        createAdapterMap()
    }

    /** The settings the game gave each adapter (PrivonorWave.initializeAdapter); none at first. */
    private fun createAdapterMap(): MutableMap<PrivonorAdaptersType, AdapterInfo> = ConcurrentHashMap()

    /**
     * Passes the stored settings to the adapter's onInitialized, or null if none were stored for
     * this type. Any exception is logged, then reported as a warning, or a hint to initialize is
     * printed if the locator isn't ready; this includes one thrown while the lazy adapter is first
     * built. The catch never calls the listener, so it hears nothing of that failure.
     */
    fun loadAdapter(adapterType: PrivonorAdaptersType, listener: PrivonorAdapterListener?) {
        try {
            getAdapter(adapterType).onInitialized(adapterMap[adapterType], listener)
        } catch (e: Exception) {
            // Failures are logged and reported, never rethrown
            SdkLogger.logError("tryOptional WARNING", e)
            val locator = AdServiceLocator.instance
            if (locator.isInitialized) {
                locator.errorReporter.report("TRY_OPTIONAL", e, ErrorSeverity.WARNING)
            } else {
                SdkLogger.printWarning("Please make sure you call PrivonorWave.initialize(applicationContext);")
            }
        }
    }

    /**
     * Catches nothing, so an exception while building the adapter reaches the caller, unlike in
     * loadAdapter.
     */
    fun isAdapterReady(adapter: PrivonorAdaptersType): Boolean = getAdapter(adapter).canShowAd()

    /**
     * ADVANCED_BIDDING, LIQID and PRIVONOR all share biddingAdapter. ADVANCED_DO_NOT_PARTICIPATE
     * and any provider not listed get a new NoOpAdapter on every call, so that result is never
     * reused.
     */
    fun getAdvancedBiddingAdapter(advancedBidding: AdProvider): BaseAdAdapter<*> {
        return when (advancedBidding) {
            AdProvider.ADVANCED_DO_NOT_PARTICIPATE -> NoOpAdapter()
            AdProvider.ADVANCED_BIDDING -> biddingAdapter
            AdProvider.LIQID -> biddingAdapter
            // The SDK's own ads, as the bidder names them.
            AdProvider.PRIVONOR -> biddingAdapter
            AdProvider.MINTEGRAL -> videoAdapter
            AdProvider.VUNGLE -> rewardedAdapter
            AdProvider.META -> fullscreenAdapter
            AdProvider.PANGLE -> splashAdapter
            // Networks that no adapter of this build serves.
            else -> NoOpAdapter()
        }
    }

    /**
     * Exhaustive when, so a new PrivonorAdaptersType fails to compile until it is mapped.
     */
    fun getAdapter(adapter: PrivonorAdaptersType): BaseAdAdapter<*> {
        return when (adapter) {
            PrivonorAdaptersType.BIDDING_ADAPTER -> biddingAdapter
            PrivonorAdaptersType.VIDEO_ADAPTER -> videoAdapter
            PrivonorAdaptersType.REWARDED_ADAPTER -> rewardedAdapter
            PrivonorAdaptersType.FULL_SCREEN_ADAPTER -> fullscreenAdapter
            PrivonorAdaptersType.SPLASH_ADAPTER -> splashAdapter
        }
    }
}
